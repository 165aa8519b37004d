/*
 * Contract for objects released through a single cleanup call.
 */
package app.board;

public interface Cleanable {
    public void cleanup();
}
