package undo;

/**
 * A layer of the annotation view that undo actions are recorded on.
 */
public interface Layer {
}
