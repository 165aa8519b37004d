/*
 * Robolectric tests for the web and media pages, each built on a fresh activity by Pages.show from
 * entries in the seeded store. Web checks read what the shadow WebView last loaded, either a URL
 * or data with a base URL. The HTML test also rewrites the seed store on disk and points
 * MxBinderSdkImpl.SEED_PROPERTY at the copy, expecting the shown page to reload with the new
 * document. The media test registers the test on the shared Otto bus only around its two button
 * presses, so the events list holds just what those presses post.
 */
package com.belrazo.binder.ui.page.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrazo.binder.ui.page.Pages;
import com.belrazo.binder.ui.page.media.MediaPage;
import com.belrazo.core.R;
import com.belrazo.isdk.impl.MxBinderSdkImpl;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import bus.BusEvent;
import bus.BusProvider;
import cyvevia.BinderSdkHolder;

@RunWith(RobolectricTestRunner.class)
public class WebAndMediaPageTest {
    /**
     * Filled by onEvent while the test is registered on the bus; JUnit makes a new instance per
     * test method, so it starts empty in each test.
     */
    private final List<BusEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(BusEvent event) {
        events.add(event);
    }

    /**
     * Seeds the page store from seed.json before each test, since every test builds its pages from
     * entries in it.
     */
    @Before
    public void seed() {
        Pages.seed("seed.json");
    }

    private static WebView webView(WebPage page) {
        return page.findViewById(R.id.webview);
    }

    @Test
    public void aUrlPageLoadsItsAddressWithAScheme() {
        WebPage page = Pages.show(new WebPage(Pages.activity()), Pages.page("url"));
        assertEquals("http://example.org", shadowOf(webView(page)).getLastLoadedUrl());
    }

    @Test
    public void anHtmlPageLoadsItsFileAfterProgressAndReloadsWhenThePageChanges() throws Exception {
        WebPage page = Pages.show(new WebPage(Pages.activity()), Pages.page("html"));
        // The expected markup is read from the test resource /pages/doc.html as UTF-8, and must
        // equal the data handed to the WebView exactly.
        String html = new String(Files.readAllBytes(new File(getClass().getResource("/pages/doc.html").getFile()).toPath()),
                StandardCharsets.UTF_8);
        assertEquals(html, shadowOf(webView(page)).getLastLoadDataWithBaseURL().data);
        // The progress bar's maximum is expected to equal the character length of that HTML.
        assertEquals(html.length(), ((ProgressBar) page.findViewById(R.id.progress)).getMax());

        // the page's document changes on the server
        File seed = new File(System.getProperty(MxBinderSdkImpl.SEED_PROPERTY));
        // Loads the current seed store, writes doc2.html beside it and repoints the html entry's
        // vector_path at that file; both new files are deleted when the JVM exits.
        JSONObject store = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        File document = new File(seed.getParentFile(), "doc2.html");
        Files.write(document.toPath(), "<p>second</p>".getBytes(StandardCharsets.UTF_8));
        document.deleteOnExit();
        store.getJSONObject("binder").getJSONObject("html").put("vector_path", "doc2.html");
        File changed = File.createTempFile("seed", ".json", seed.getParentFile());
        changed.deleteOnExit();
        Files.write(changed.toPath(), store.toString().getBytes(StandardCharsets.UTF_8));
        // After pointing the property at the changed copy, the test reads a property through the
        // SDK and idles the looper, and then expects the page to show the second document.
        System.setProperty(MxBinderSdkImpl.SEED_PROPERTY, changed.getPath());
        BinderSdkHolder.getInstance().getPropertyIntValue("binder", "html", "page_type");
        Pages.idle();
        assertEquals("<p>second</p>", shadowOf(webView(page)).getLastLoadDataWithBaseURL().data);

        // stored content with escaped quotes is shown unescaped
        Files.write(document.toPath(), "<p class=\\\"note\\\">third</p>".getBytes(StandardCharsets.UTF_8));
        // The file now holds backslash-escaped quotes; shown directly through showContent, the
        // backslashes must be gone from the loaded data.
        page.showContent(document.getPath(), false);
        assertEquals("<p class=\"note\">third</p>", shadowOf(webView(page)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aFileShowsItsFirstWebPageAndAFailedFetchLoadsNothing() {
        WebPage page = Pages.show(new WebPage(Pages.activity()), Pages.file("url-file"));
        assertEquals("http://example.org", shadowOf(webView(page)).getLastLoadedUrl());
        // For missing-html no document is fetched, so no data load ever reaches the WebView and
        // the shadow reports null.
        WebPage missing = Pages.show(new WebPage(Pages.activity()), Pages.page("missing-html"));
        assertNull(shadowOf(webView(missing)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void mediaPagesShowTheThumbnailAndPlayThroughTheBus() {
        MediaPage video = Pages.show(new MediaPage(Pages.activity()), Pages.page("video"));
        assertNotNull(((ImageView) video.findViewById(R.id.background)).getDrawable());
        MediaPage live = Pages.show(new MediaPage(Pages.activity()), Pages.page("live"));

        // Registering only around the two clicks keeps events posted while the pages were being
        // shown out of the list.
        BusProvider.getBus().register(this);
        video.findViewById(R.id.btn_play).performClick();
        live.findViewById(R.id.btn_play).performClick();
        BusProvider.getBus().unregister(this);

        // The video press posts type 502 with a map payload holding the URL and the file name
        // v.mp4; the live press posts type 503 whose payload is the URL string itself.
        assertEquals(502, events.get(0).getType());
        Map<?, ?> payload = (Map<?, ?>) events.get(0).payload;
        assertEquals("https://media.test/v.mp4", payload.get("url"));
        assertEquals("v.mp4", payload.get("fileName"));
        assertEquals(503, events.get(1).getType());
        assertEquals("https://media.test/live", events.get(1).payload);
        assertEquals(2, events.size());
    }
}
