/*
 * Base for units of work that subclasses define by implementing run.
 */
package app.board;

abstract public class BaseTask {
    public abstract void run();
}
