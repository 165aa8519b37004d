/*
 * Checks Page's property reads against an SDK seeded from a JSON test resource. It covers the
 * synchronous getters, the order in which the async load reports progress and then the file path,
 * and how failures reach the listener. Callbacks are delivered through the main looper, so each
 * test idles it before comparing the recorded calls.
 */
package binder.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.isdk.impl.MxBinderSdkImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageTest {
    /**
     * Each listener callback is recorded as a short string, in arrival order, so one equality
     * check covers both the calls and their order.
     */
    private final List<String> calls = new ArrayList<>();
    private final EntityBase.PropertyListener listener = new EntityBase.PropertyListener() {
        @Override
        public void onError(String key, int errorCode, String errorMessage) {
            calls.add("error " + errorCode);
        }

        @Override
        public void onProgress(String key, long bytes, long totalBytes) {
            calls.add("progress " + bytes + "/" + totalBytes);
        }

        @Override
        public void onValue(String key, String value) {
            calls.add("path " + value);
        }
    };

    @Before
    public void seed() {
        // Points the SDK at the seed file before each test, ahead of building any page.
        System.setProperty(MxBinderSdkImpl.SEED_PROPERTY, getClass().getResource("/sdk/seed.json").getFile());
    }

    /**
     * Every page lives in object "binder"; only the item id changes between tests.
     */
    private static Page page(String id) {
        Page page = new Page();
        page.setObjectId("binder");
        page.setItemId(id);
        return page;
    }

    @Test
    public void readsSynchronousProperties() {
        Page page = page("page1");
        // Each expected value is the one seeded for page1.
        assertEquals(20, page.getPageType());
        assertEquals("example.org", page.getUrl());
        assertEquals(800, page.getWidth());
        assertEquals(90, page.getRotate());
        assertTrue(page.isOriginalImageExist());
        assertTrue(page.isGif());
        assertEquals(1234, page.getOriginalResource().getContentLength());
    }

    @Test
    public void asyncPathComesAfterProgress() {
        page("page1").loadPropertiesAsync(listener);
        // Runs the posted callbacks before the calls are read.
        shadowOf(Looper.getMainLooper()).idle();

        File html = new File(getClass().getResource("/sdk/page.html").getFile());
        long size = html.length();
        // Expects progress at half the file, then at all of it, then the file's absolute path. For
        // a 1001-byte file that is 500/1001, then 1001/1001, then the path.
        assertEquals(List.of("progress " + size / 2 + "/" + size, "progress " + size + "/" + size,
                "path " + html.getAbsolutePath()), calls);
    }

    @Test
    public void failingRequestReachesError() {
        page("page1").loadProperties(listener);
        page("missing").loadPropertiesAsync(listener);
        shadowOf(Looper.getMainLooper()).idle();

        // Both loads must fail with ERROR_NOT_FOUND, one error each, in the order they were made.
        assertEquals(List.of("error " + MxBinderSdkImpl.ERROR_NOT_FOUND, "error " + MxBinderSdkImpl.ERROR_NOT_FOUND), calls);
    }
}
