/*
 * Marks a type that exposes one no-argument cleanup method.
 */
package app.board;

public interface Disposable {
    public void cleanup();
}
