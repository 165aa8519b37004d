/*
 * Requires implementers to supply one no-argument cleanup method.
 */
package app.board;

public interface Stoppable {
    public void cleanup();
}
