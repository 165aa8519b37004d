package com.belrazo.binder.ui.page.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.layer.SvgLayer;
import com.belrazo.binder.ui.page.Pages;
import com.belrazo.core.R;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.annotation.DrawStyle;
import app.annotation.ToolType;
import app.board.PageElementRepository;
import app.board.RemoteApi;
import cyvevia.BinderSdkHolder;

@RunWith(RobolectricTestRunner.class)
public class ImagePageTest {
    private ImagePageContainer container;
    private MxBinderSdk sdk;

    @Before
    public void open() {
        Pages.seed("seed.json");
        DrawStyle.getInstance().setPermissionMode(0);
        sdk = BinderSdkHolder.getInstance();
        container = Pages.show(new ImagePageContainer(Pages.activity()), Pages.page("image"));
    }

    private SvgLayer svgLayer() {
        // Child 1 of the annotation view is its SVG layer.
        return (SvgLayer) ((AnnotationView) container.findViewById(R.id.annotation_view)).getChildAt(1);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and events go to the container's onTouchEvent
        // rather than through view dispatch.
        container.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        touch(MotionEvent.ACTION_UP, x2, y2);
        // Idling after the up lets work posted by the gesture run before the assertions.
        Pages.idle();
    }

    private List<String> elementIds() throws Exception {
        // The elements property is a JSON array string of ids, in list order.
        JSONArray ids = new JSONArray(sdk.getPropertyStringValue("binder", "image", "elements"));
        List<String> list = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            list.add(ids.getString(i));
        }
        return list;
    }

    @Test
    public void showsTheBackgroundWithProgressAndTheElements() {
        assertNotNull(((ImageView) ((ViewGroup) container.findViewById(R.id.annotation_view)).getChildAt(0)).getDrawable());
        long size = new File(getClass().getResource("/pages/bg.png").getFile()).length();
        // The progress bar's maximum equals the background file's byte length.
        assertEquals(size, ((ProgressBar) container.findViewById(R.id.progress)).getMax());
        assertNotNull(svgLayer().getElementById("e1"));
        assertNotNull(svgLayer().getElementById("e2"));

        // the page has no original image on the server: the progress goes once the error comes
        container.loadPage();
        Pages.idle();
        assertEquals(View.INVISIBLE, container.findViewById(R.id.progress).getVisibility());

        // recycled, the container is attached again and shows its elements again
        ViewGroup root = (ViewGroup) container.getParent();
        // Removing the container and adding it back detaches and reattaches it, as happens when a
        // page is recycled.
        root.removeView(container);
        root.addView(container);
        Pages.idle();
        assertNotNull(svgLayer().getElementById("e1"));
    }

    @Test
    public void anotherUsersElementIsPushedIn() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(
                new File(getClass().getResource("/pages/seed.json").getFile()).toPath()), StandardCharsets.UTF_8));
        JSONObject binder = seed.getJSONObject("binder");
        // Adds a line element e3 and appends its id to the elements of page "image". The result
        // goes to a new temp file beside seed.json, so the shared seed stays unchanged.
        binder.put("e3", new JSONObject().put("svg_tag", "<line x1=\"0\" y1=\"0\" x2=\"40\" y2=\"40\"/>"));
        binder.getJSONObject("image").getJSONArray("elements").put("e3");
        File changed = File.createTempFile("seed-more", ".json", new File(getClass().getResource("/pages/seed.json").getFile()).getParentFile());
        changed.deleteOnExit();
        Files.write(changed.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty(com.belrazo.isdk.impl.MxBinderSdkImpl.SEED_PROPERTY, changed.getPath());

        sdk.getPropertyIntValue("binder", "image", "page_type");
        Pages.idle();
        assertNotNull(svgLayer().getElementById("e3"));
        assertNotNull(svgLayer().getElementById("e1"));
    }

    @Test
    public void aDrawnRectReachesTheStoreAndComesBack() throws Exception {
        container.setAnnotationTool(ToolType.Rect);
        // 0xFF00FF00 is opaque green, which the stored tag must carry as rgb(0,255,0).
        container.setColor(0xFF00FF00);
        // Screen (250,200) is page (50,50) at scale 1, so the stored rect must start at x=50 y=50.
        drag(250, 200, 300, 260);

        List<String> ids = elementIds();
        // The seed page holds two elements, and the new rect's id is appended third.
        assertEquals(3, ids.size());
        String created = ids.get(2);
        String tag = sdk.getPropertyStringValue("binder", created, "svg_tag");
        assertTrue(tag, tag.startsWith("<rect x=\"50\" y=\"50\"") && tag.contains("stroke:rgb(0,255,0)"));
        assertNotNull(svgLayer().getElementById(created));
    }

    @Test
    public void serverAndNetworkErrorsReachTheUser() {
        ConnectivityManager connectivity = (ConnectivityManager) container.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the drawn rect cannot be sent, and the user must see the network
        // toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        container.setAnnotationTool(ToolType.Rect);
        drag(400, 350, 450, 400);
        assertEquals("Network unavailable", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // another user deletes e1 just before this user erases it
        JsonRequest delete = new JsonRequest("DELETE_PAGE_ELEMENT");
        delete.setObjectId("binder");
        delete.setItemId("image");
        delete.addDataItem("elements", List.of("e1"));
        // e1 is deleted through the SDK first, so the eraser's later delete of it must fail at the
        // store and show the generic error toast.
        sdk.sendRequest(delete, null);
        container.setAnnotationTool(ToolType.Eraser);
        touch(MotionEvent.ACTION_DOWN, 275, 225);
        Pages.idle();
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLongPressPlacesAPendingPin() {
        touch(MotionEvent.ACTION_DOWN, 400, 300);
        // Advancing the main looper's clock by a second before the up makes the press long, and
        // one pin marker then appears in child 4.
        Pages.idleFor(1000);
        touch(MotionEvent.ACTION_UP, 400, 300);
        Pages.idle();
        ViewGroup comments = (ViewGroup) ((ViewGroup) container.findViewById(R.id.annotation_view)).getChildAt(4);
        assertEquals(1, comments.getChildCount());
    }

    @Test
    public void repositoryKeepsOneInstancePerIdAndReportsInOrder() throws Exception {
        List<String> calls = new ArrayList<>();
        List<Object> added = new ArrayList<>();
        PageElementRepository repository = new PageElementRepository();
        repository.bindPage(Pages.page("image"), new RemoteApi.ListOperations() {
            public void onElementsAdded(List elements) { calls.add("added " + elements.size()); added.addAll(elements); }
            public void onElementsUpdated(List elements) { calls.add("updated " + elements.size()); }
            public void onElementsDeleted(List elements) { calls.add("deleted " + elements.size()); }
            public void onPositionCommentsAdded(List comments) { }
            public void onPositionCommentsUpdated(List comments) { }
            public void onPositionCommentsDeleted(List comments) { }
            public void onPageVectorUpdated() { }
            public void onPageUpdated() { }
            public void onPageDeleted() { }
        });
        // handleElementsUpdate is private, so reflection calls it with hand-built push responses.
        Method push = PageElementRepository.class.getDeclaredMethod("handleElementsUpdate", JsonResponse.class);
        push.setAccessible(true);

        // Deletes and updates for ids the repository never added are ignored, so no callback
        // fires.
        push.invoke(repository, changes("[{id:'x',operation:'DELETE'},{id:'y',operation:'UPDATE'}]"));
        assertTrue(calls.isEmpty());
        push.invoke(repository, changes("[{id:'a',operation:'ADD'}]"));
        // In one push, a is deleted and b is added, updated and added again. The callbacks come
        // grouped as added, updated, then deleted, and the added batch of 2 holds b twice.
        push.invoke(repository, changes("[{id:'a',operation:'DELETE'},{id:'b',operation:'ADD'},{id:'b',operation:'UPDATE'},{id:'b',operation:'ADD'}]"));
        assertEquals(List.of("added 1", "added 2", "updated 1", "deleted 1"), calls);
        // The repository keeps one instance per id, so both added entries for b are the same
        // object.
        assertSame(added.get(1), added.get(2));
    }

    /**
     * Wraps a change list in a successful response under "elements"; org.json's lenient parser
     * accepts the unquoted keys and single quotes in the test strings.
     */
    private static JsonResponse changes(String list) throws Exception {
        return new JsonResponse(JsonResponse.ResponseCodeType.SUCCESS,
                new JsonResponseData(new JSONObject().put("elements", new JSONArray(list))), 0, null, true);
    }
}
