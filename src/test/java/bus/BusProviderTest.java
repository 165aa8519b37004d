/*
 * Checks that an event posted on BusProvider's shared bus reaches this test's subscriber only
 * while the test is registered. The event must arrive with its type, both int arguments and its
 * payload unchanged.
 */
package bus;

import static org.junit.Assert.assertEquals;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusProviderTest {
    private final List<BusEvent> received = new ArrayList<>();

    @Subscribe
    public void onEvent(BusEvent event) {
        received.add(event);
    }

    @Test
    public void postedEventReachesRegisteredSubscriberOnly() {
        BusProvider.getBus().register(this);
        BusProvider.getBus().post(BusEvent.create(this, 501, 3, 4, "payload"));
        BusProvider.getBus().unregister(this);
        // This post comes after unregistering, so the size check of one below fails if the
        // subscriber is still attached.
        BusProvider.getBus().post(BusEvent.create(this, 502, null));

        assertEquals(1, received.size());
        BusEvent event = received.get(0);
        assertEquals(501, event.getType());
        assertEquals(3, event.arg1);
        assertEquals(4, event.arg2);
        assertEquals("payload", event.payload);
    }
}
