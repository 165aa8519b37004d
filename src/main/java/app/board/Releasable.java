/*
 * Declares a single cleanup method for implementers to provide.
 */
package app.board;

public interface Releasable {
    public void cleanup();
}
