/*
 * Holds one process-wide Otto event bus that accepts calls from any thread.
 */
package bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public abstract class BusProvider {

    private static final Bus bus = new Bus(ThreadEnforcer.ANY);

    public static Bus getBus() {
        return bus;
    }

}
