package binder.entity;

/**
 * Base class for simple entities.
 */
public abstract class SimpleEntity extends EntityBase {
}
