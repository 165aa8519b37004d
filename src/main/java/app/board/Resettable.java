/*
 * Another single-method contract whose only operation is cleanup.
 */
package app.board;

public interface Resettable {
    public void cleanup();
}
