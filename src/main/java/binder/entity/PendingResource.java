/*
 * A Resource carrying a local pending flag that is not read from the SDK and starts false.
 */
package binder.entity;

/**
 * Resource with a pending flag.
 */
public class PendingResource extends Resource {
    private boolean pending;

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }
}
