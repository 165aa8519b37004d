/*
 * Exercises an AnnotationView through AnnotationHost, whose 400x300 page sits at
 * (200,150)-(600,450) on an 800x600 screen at scale 1. A page point (x, y) therefore shows at
 * (x+200, y+150), so the rect at (50,50) covers screen (250,200)-(300,250). Tests reach layers by
 * child index: 0 is the background image, 1 the SVG layer, 2 a view shown while editing, 3 the
 * text overlay, 4 the comment markers and 5 a margin view, so reordering the children breaks them.
 * Geometry checks read the last matrix given to the matrix-changed callback, and model checks read
 * the host's recorded lines.
 */
package com.belrazo.binder.ui.annotation.pageview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.belrazo.binder.ui.annotation.pageview.layer.BackgroundImageLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.SvgLayer;
import com.belrazo.isdk.impl.MxBinderSdkImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.annotation.DrawStyle;
import app.annotation.ToolType;
import binder.entity.Annotation;

@RunWith(RobolectricTestRunner.class)
public class AnnotationViewTest {
    /**
     * These are page coordinates, drawn at screen (250,200)-(300,250); the double-tap and
     * mapPoints tests below rely on that position.
     */
    private static final String RECT = "<rect x=\"50\" y=\"50\" width=\"50\" height=\"50\" style=\"stroke:rgb(0,0,0)\"/>";
    /**
     * JUnit builds a new instance for each test method, so every test gets a fresh host, and the
     * host resets the permission mode to 0.
     */
    private final AnnotationHost host = new AnnotationHost();
    private final AnnotationView view = host.view;

    private SvgLayer svgLayer() {
        return (SvgLayer) view.getChildAt(1);
    }

    /**
     * Writes a blank PNG of the given pixel size to a temp file and returns its path, so
     * backgrounds of any size can be tried without resource files.
     */
    private static String image(int width, int height) throws Exception {
        File file = File.createTempFile("page", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void showsABlankOrImageBackgroundAndARotationSwapsThePage() throws Exception {
        // With the empty background path the host sets, the background is a blank bitmap of the
        // page size, 400x300.
        Bitmap blank = ((BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(400, blank.getWidth());
        assertEquals(300, blank.getHeight());
        assertArrayEquals(new int[]{400, 300}, view.getBitmapSizeForPDFRender());

        // The reported size follows the page, not the 200x100 image: a 90-degree rotation turns
        // 400x300 into 300x400.
        view.showBackground(image(200, 100), 90, false, false);
        assertArrayEquals(new int[]{300, 400}, view.getBitmapSizeForPDFRender());

        // A GIF gets a placeholder of its size, and Glide loads it into the layer.
        view.showBackground(image(80, 60), 0, true, false);
        ImageView background = (ImageView) view.getChildAt(0);
        // The loop polls up to 100 times at 20 ms, about two seconds, and idles the looper each
        // time so a finished load is delivered.
        for (int i = 0; i < 100 && background.getDrawable() == null; i++) {
            Thread.sleep(20);
            host.idle();
        }
        assertEquals(80, background.getDrawable().getIntrinsicWidth());
        // Back at rotation 0, the size is the unrotated page again.
        assertArrayEquals(new int[]{400, 300}, view.getBitmapSizeForPDFRender());
    }

    @Test
    public void addsAndDeletesModelElementsAndSelectsNewSignFieldsInSignMode() {
        // addSvg and deleteSvg change only the SVG layer here, and the empty model list shows that
        // neither call is reported to the model callback.
        view.addSvg("e1", 0, RECT);
        assertNotNull(svgLayer().getElementById("e1"));
        view.deleteSvg("e1");
        assertNull(svgLayer().getElementById("e1"));
        assertTrue(host.model.isEmpty());

        // A sign field placed here comes back from the model under its id and is selected.
        DrawStyle.getInstance().setPermissionMode(2);
        String tag = "<image x=\"10\" y=\"10\" width=\"50\" height=\"20\" xlink:href=\"a.png\"/>";
        // Added straight from the model, with no local copy of its tag, the field is not selected.
        view.addSvg("s1", 60, tag);
        assertNull(view.getCurrentElementId());
        app.svg.SvgElement field = svgLayer().getElementById("s1");
        // These steps turn s1 into a locally placed field under a temporary id and store it back
        // in the layer, so its tag body matches what the model would return.
        field.setUniqueId("temp");
        svgLayer().resetElementMatrix(field);
        svgLayer().putElement(field);
        // The model's copy with the same tag replaces the temp element and takes the selection
        // under the model's id, s2.
        view.addSvg("s2", 60, field.getTagBody());
        assertEquals("s2", view.getCurrentElementId());
        assertNull(svgLayer().getElementById("temp"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rectsAndEllipsesPaintTheirFillInsideTheOutline() {
        view.addSvg("r", 0, "<rect x=\"50\" y=\"50\" width=\"50\" height=\"50\" style=\"fill:rgb(255,200,0);stroke:rgb(0,0,0);stroke-width:4\"/>");
        view.addSvg("e", 0, "<ellipse cx=\"200\" cy=\"100\" rx=\"40\" ry=\"20\" style=\"fill:rgb(0,160,255);stroke:rgb(0,0,0)\"/>");
        host.idle();
        Bitmap screen = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // (275,225) is the rect's centre at page (75,75), and (400,250) is the ellipse centre at
        // page (200,100). (250,225) lies on the rect's left edge at page x 50, so it must show the
        // black stroke.
        assertEquals(Color.rgb(255, 200, 0), screen.getPixel(275, 225));
        assertEquals(Color.rgb(0, 160, 255), screen.getPixel(400, 250));
        assertEquals(Color.BLACK, screen.getPixel(250, 225));
    }

    @Test
    public void circlesPolylinesAndGroupsFollowAScaledPageLikeRects() {
        // A 1600x1200 page in the 800x600 view is drawn at a scale other than 1, so the bounds
        // compared below are scaled ones.
        view.setPageSize(1600, 1200);
        view.setBackgroundPath("");
        String style = " style=\"stroke:rgb(0,0,0)\"/>";
        // Each shape spans page (300,300)-(500,500): the circle through centre 400 and radius 100,
        // the polyline through its extreme points and the group through its inner rect. All four
        // bounds must therefore equal the rect's.
        view.addSvg("rect", 0, "<rect x=\"300\" y=\"300\" width=\"200\" height=\"200\"" + style);
        view.addSvg("circle", 0, "<circle cx=\"400\" cy=\"400\" r=\"100\"" + style);
        view.addSvg("polyline", 0, "<polyline points=\"300,300 500,400 300,500 400,300\"" + style);
        view.addSvg("group", 0, "<g><rect x=\"300\" y=\"300\" width=\"200\" height=\"200\"" + style + "</g>");
        host.idle();
        String expected = svgLayer().getElementById("rect").getBounds().toShortString();
        for (String id : List.of("circle", "polyline", "group")) {
            assertEquals(id, expected, svgLayer().getElementById(id).getBounds().toShortString());
        }
    }

    @Test
    public void pinchZoomsThePageAndTheMarginsAndCallbackFollow() {
        List<Matrix> matrices = new ArrayList<>();
        // Copies are stored so that later changes to the passed matrix cannot alter the entries
        // already recorded.
        view.setMatrixChangedCallback(m -> matrices.add(new Matrix(m)));
        // At scale 1, child 5 is 200 wide, which equals the gap left of the 400-wide page centred
        // in 800.
        assertEquals(200, view.getChildAt(5).getLayoutParams().width);

        // The finger span goes from 100 to 200 at the first move, where scaling starts, and then
        // to 400. That gives a zoom of about 2, above the 1.5 checked.
        AnnotationHost.pinch(view, 350, 450, 200, 600);

        float[] values = new float[9];
        matrices.get(matrices.size() - 1).getValues(values);
        assertTrue("scale " + values[0], values[0] > 1.5f);
        // Once the zoomed page is wider than the screen, the margin view has zero width.
        assertEquals(0, view.getChildAt(5).getLayoutParams().width);
    }

    /** Where the page, as the annotation layers place it, and the background image lie on screen. */
    private RectF[] pageAndImage(List<Matrix> matrices) {
        // The last recorded matrix is used, so at least one callback must have arrived since
        // registration, or the index is -1.
        RectF page = new RectF(0, 0, 400, 300);
        matrices.get(matrices.size() - 1).mapRect(page);
        ImageView background = (ImageView) view.getChildAt(0);
        Bitmap bitmap = ((BitmapDrawable) background.getDrawable()).getBitmap();
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        background.getImageMatrix().mapRect(image);
        return new RectF[]{page, image};
    }

    @Test
    public void aBackgroundOfAnotherPixelSizeCoversThePage() throws Exception {
        List<Matrix> matrices = new ArrayList<>();
        view.setMatrixChangedCallback(m -> matrices.add(new Matrix(m)));
        // An 800x600 image for a 400x300 page must be scaled by one half to land exactly on the
        // page's screen rect.
        view.showBackground(image(800, 600), 0, false, false);
        RectF[] rects = pageAndImage(matrices);
        assertEquals(new RectF(200, 150, 600, 450), rects[0]);
        assertEquals(rects[0], rects[1]);
    }

    @Test
    public void zoomingInOffCentreAndBackToOneRecentresThePage() {
        List<Matrix> matrices = new ArrayList<>();
        view.setMatrixChangedCallback(m -> matrices.add(new Matrix(m)));
        // The pinch is centred on x=300, left of the screen centre at 400, so the zoom is off
        // centre; the span again grows from 200 to 400.
        AnnotationHost.pinch(view, 250, 350, 100, 500);
        BackgroundImageLayer background = (BackgroundImageLayer) view.getChildAt(0);
        // Toggling is repeated at most three times until isZoomed turns false, and the page must
        // then be centred at scale 1 again.
        for (int i = 0; i < 3 && background.isZoomed(); i++) {
            background.toggleZoom(550, 420);
        }
        assertFalse(background.isZoomed());
        assertEquals(new RectF(200, 150, 600, 450), pageAndImage(matrices)[0]);
    }

    @Test
    public void aRotatedZoomedPagePansUnderADrag() throws Exception {
        List<Matrix> matrices = new ArrayList<>();
        view.setMatrixChangedCallback(m -> matrices.add(new Matrix(m)));
        // A 400x300 image rotated 90 degrees is zoomed at the screen centre, which leaves room to
        // pan.
        view.showBackground(image(400, 300), 90, false, false);
        ((BackgroundImageLayer) view.getChildAt(0)).toggleZoom(400, 300);
        RectF before = pageAndImage(matrices)[1];
        // A 50-pixel drag downward must move the image down 50 pixels and not sideways, despite
        // the rotation.
        host.drag(400, 300, 400, 350);
        RectF after = pageAndImage(matrices)[1];
        assertEquals(before.top + 50, after.top, 0.5f);
        assertEquals(before.left, after.left, 0.5f);
    }

    @Test
    public void choosingAToolStartsAnnotationAndStoppingWithoutApplyingDropsTheEdit() {
        assertFalse(view.isEditing());
        view.setShapeDrawTool(ToolType.Rect);
        assertTrue(view.isEditing());
        assertEquals(View.VISIBLE, view.getChildAt(2).getVisibility());

        // A down and a move with no up leave the rect unfinished, so stopping without applying
        // must send nothing to the model.
        host.touch(MotionEvent.ACTION_DOWN, 250, 200);
        host.touch(MotionEvent.ACTION_MOVE, 300, 250);
        view.stopAnnotation(false);
        assertFalse(view.isEditing());
        assertEquals(View.GONE, view.getChildAt(2).getVisibility());
        assertTrue(host.model.isEmpty());
    }

    @Test
    public void committedElementIsReplacedByTheModelsCopyOfTheSameTag() {
        view.setShapeDrawTool(ToolType.Rect);
        host.drag(250, 200, 300, 260);
        String added = host.model.get(0);
        // The id lies between "added " and the first '|', and the tag after the last '|'; this
        // parsing holds only while the tag contains no '|'.
        String tempId = added.substring("added ".length(), added.indexOf('|'));
        String tag = added.substring(added.lastIndexOf('|') + 1);
        assertNotNull(svgLayer().getElementById(tempId));

        // The model returning the same tag under its own id makes the view drop the temporary
        // element instead of showing two copies.
        view.addSvg("server1", 0, tag);
        assertNull(svgLayer().getElementById(tempId));
        assertNotNull(svgLayer().getElementById("server1"));
    }

    @Test
    public void textEditorOpensWithTheKeyboardAndClosesOnCommit() {
        view.setShapeDrawTool(ToolType.Text);
        // A tap with the text tool opens the editor overlay, child 3, and the shadow
        // InputMethodManager shows whether the soft keyboard came up.
        host.tap(400, 300);
        ViewGroup overlay = (ViewGroup) view.getChildAt(3);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        view.stopAnnotation(true);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(0, overlay.getChildCount());
    }

    @Test
    public void doubleTapOnAnImageEditsItWithTheSelectTool() {
        view.addSvg("img", 0, "<image x=\"50\" y=\"50\" width=\"50\" height=\"50\" xlink:href=\"a.png\"/>");
        host.idle();
        view.setShapeDrawTool(ToolType.Select);
        // With the select tool, toggleZoom at the image's centre (page 75,75) acts as the double
        // tap and selects the image.
        svgLayer().toggleZoom(275, 225);
        assertEquals("img", view.getCurrentElementId());
    }

    @Test
    public void draggedPinReportsItsNewPagePosition() {
        System.setProperty(MxBinderSdkImpl.SEED_PROPERTY, getClass().getResource("/annotation/comments.json").getFile());
        Annotation pin = new Annotation();
        pin.setObjectId("binder");
        pin.setItemId("pin1");
        List<String> moves = new ArrayList<>();
        view.setPositionCommentDragListener((comment, x, y) -> moves.add(comment.getItemId() + " " + x + "," + y));
        view.postCommentList(List.of(pin));
        host.idle();

        // The pin's marker is the first child of child 4, and the touch events go straight to it,
        // with x equal to y at each step.
        View marker = ((ViewGroup) view.getChildAt(4)).getChildAt(0);
        long down = SystemClock.uptimeMillis();
        // The drag goes down at 10, makes a small move to 15, then moves to 40 and lifts there,
        // and only one position is reported for the whole drag.
        for (float[] step : new float[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 15},
                {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_UP, 40}}) {
            MotionEvent event = MotionEvent.obtain(down, down, (int) step[0], step[1], step[1], 0);
            marker.dispatchTouchEvent(event);
            event.recycle();
        }
        assertEquals(List.of("pin1 130,130"), moves);

        // Posting a position adds a second marker beside pin1.
        view.postCommentPosition(50, 60);
        host.idle();
        assertEquals(2, ((ViewGroup) view.getChildAt(4)).getChildCount());
    }

    @Test
    public void selectingAnElementByIdPansItIntoViewAndMapsPoints() {
        view.addSvg("e1", 0, RECT);
        DrawStyle.getInstance().setPermissionMode(2);
        view.selectElementById("e1");
        assertEquals("e1", view.getCurrentElementId());
        float[] point = {250, 200};
        // Screen (250,200) maps back to page (50,50), the rect's corner.
        view.mapPoints(point, false);
        assertArrayEquals(new float[]{50, 50}, point, 0.01f);
    }
}
