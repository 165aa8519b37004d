/*
 * Drives an AnnotationHost's view through touches with each tool and checks the SVG strings its
 * model records. At scale 1 the page's origin lies at view point (200,150), so each expected page
 * coordinate is the touch point minus that offset. For example, a drag from (250,200) gives x=50
 * y=50. Most tests set a tool, tap or drag, call stopAnnotation(true) and read the model's last
 * entry, which has the form "added id|number|svg".
 */
package app.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.belrazo.binder.ui.annotation.pageview.AnnotationHost;
import com.belrazo.binder.ui.annotation.pageview.layer.BackgroundImageLayer;

import org.junit.Test;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.annotation.DrawStyle;
import app.annotation.ToolType;
import undo.UndoRedoManager;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * JUnit builds a new instance for each test, so every test starts with an empty host and
     * model.
     */
    private final AnnotationHost host = new AnnotationHost();

    @Test
    public void dragDrawsARectWithTheCurrentStyleAndCommitsIt() {
        host.view.setShapeDrawTool(ToolType.Rect);
        host.view.setColor(Color.RED);
        // Runs from page (50,50) to (100,110), giving width 50 and height 60.
        host.drag(250, 200, 300, 260);

        assertEquals(1, host.model.size());
        String added = host.model.get(0);
        assertTrue(added, added.contains("<rect x=\"50\" y=\"50\"") && added.contains("width=\"50\" height=\"60\""));
        assertTrue(added, added.contains("stroke:rgb(255,0,0)"));
        // Once the shape is committed, no element stays current.
        assertNull(host.view.getCurrentElementId());
    }

    /**
     * Covers page (50,50) to (100,100).
     */
    private static final String RECT = "<rect x=\"50\" y=\"50\" width=\"50\" height=\"50\" style=\"stroke:rgb(0,0,0)\"/>";

    private static int undoSteps() throws Exception {
        // Reads the size of the singleton's private undo stack, since no accessor for it is used
        // here.
        java.lang.reflect.Field stack = UndoRedoManager.class.getDeclaredField("undoStack");
        stack.setAccessible(true);
        return ((Collection<?>) stack.get(UndoRedoManager.getInstance())).size();
    }

    @Test
    public void selectToolSelectsMovesAndRecordsOneUndoStep() throws Exception {
        host.view.addSvg("e1", 0, RECT);
        host.view.setShapeDrawTool(ToolType.Select);
        // This view point is page (75,75), inside RECT.
        host.tap(275, 225);
        assertEquals("e1", host.view.getCurrentElementId());

        int steps = undoSteps();
        host.drag(275, 225, 295, 245);
        // The whole drag must add exactly one undo step.
        assertEquals(steps + 1, undoSteps());

        host.view.stopAnnotation(true);
        String added = host.model.get(host.model.size() - 1);
        // A move of 20 view pixels at scale 1 takes x and y from 50 to 70.
        assertTrue(added, added.startsWith("added e1|0|<rect x=\"70\" y=\"70\""));
    }

    @Test
    public void rubberBandSelectsAllInsideAndHandleResizes() {
        host.view.addSvg("e1", 0, RECT);
        host.view.addSvg("e2", 0, "<rect x=\"150\" y=\"150\" width=\"20\" height=\"20\"/>");
        host.idle();
        host.view.setShapeDrawTool(ToolType.Select);
        // Drags up and left from page (250,250) to (10,10), enclosing e1 and e2. With two elements
        // chosen there is a current selection but no single id.
        host.drag(450, 400, 210, 160);
        assertTrue(host.view.hasCurrentElement());
        assertNull(host.view.getCurrentElementId());

        host.view.setShapeDrawTool(ToolType.Select);
        host.tap(275, 225);
        // Starts on page (100,100), RECT's lower-right corner, and moves by (20,30), so 50x50
        // grows to 70x80.
        host.drag(300, 250, 320, 280);
        host.view.stopAnnotation(true);
        String added = host.model.get(host.model.size() - 1);
        assertTrue(added, added.contains("width=\"70\" height=\"80\""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textToolCreatesATextAreaOfTheEditorsSizeAndDrawsIt() {
        host.view.setShapeDrawTool(ToolType.Text);
        // Opens the text box at page (200,150).
        host.tap(400, 300);
        android.widget.EditText editor = editor();
        // Text goes in through the input connection, as a keyboard would type it.
        editor.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText("Agenda item", 1);
        host.idle();
        // Sizes are read while the editor is still shown, before stopAnnotation commits it.
        int shownWidth = editor.getWidth(), lineHeight = editor.getLineHeight();
        host.view.stopAnnotation(true);
        String added = host.model.get(host.model.size() - 1);
        assertTrue(added, added.contains("Agenda item") && added.contains("textArea"));
        Matcher size = Pattern.compile("width=\"(\\d+)\" height=\"(\\d+)\"").matcher(added);
        assertTrue(added, size.find() && Integer.parseInt(size.group(1)) == shownWidth);

        host.idle();
        Bitmap screen = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        host.view.draw(new Canvas(screen));
        // The last letters are inked on the first line, well to the right of the first letter.
        int drawn = 0;
        // Scans the right half of the editor's width across the first line, starting at the tap
        // point; more than 20 non-transparent pixels must be found.
        for (int x = 400 + shownWidth / 2; x < 400 + shownWidth; x++) {
            for (int y = 300; y < 300 + lineHeight; y++) {
                drawn += screen.getPixel(x, y) != 0 ? 1 : 0;
            }
        }
        assertTrue("pixels drawn: " + drawn, drawn > 20);
    }

    @Test
    public void aSelectionDraggedOnAZoomedPageMovesInPageUnitsWhileThePageStays() {
        host.view.addSvg("e1", 0, RECT);
        // 4x around (150,150): the page spans (0,0)-(1600,1200) and the rect (200,200)-(400,400)
        ((BackgroundImageLayer) host.view.getChildAt(0)).handleScale(4, 150, 150, 0);
        host.view.setShapeDrawTool(ToolType.Select);
        // At 4x with the page at (0,0), view (300,300) is page (75,75), inside the rect.
        host.tap(300, 300);
        float[] origin = {0, 0};
        // The page origin's view position is taken before and after the drag. Equal values show
        // that the drag moved the selection, not the page.
        host.view.mapPoints(origin, false);

        // -80 view pixels divided by 4 is -20 page units, so x goes from 50 to 30.
        host.drag(300, 300, 220, 300);
        float[] after = {0, 0};
        host.view.mapPoints(after, false);
        assertArrayEquals(origin, after, 0.01f);
        host.view.stopAnnotation(true);
        String added = host.model.get(host.model.size() - 1);
        assertTrue(added, added.startsWith("added e1|0|<rect x=\"30\" y=\"50\""));
    }

    private android.widget.EditText editor() {
        // Depends on the view's child order: the overlay is child 3 and the editor is its first
        // child.
        android.view.ViewGroup overlay = (android.view.ViewGroup) host.view.getChildAt(3);
        return (android.widget.EditText) overlay.getChildAt(0);
    }

    @Test
    public void signToolMovesFieldsInPrepareModesAndActivatesThemInSignMode() {
        host.view.addSvg("c1", 100, "<image x=\"50\" y=\"50\" width=\"40\" height=\"40\" xlink:href=\"off.png\"/>");
        DrawStyle.getInstance().setUncheckedImagePath("/files/off.png");
        DrawStyle.getInstance().setCheckedImagePath("/files/on.png");
        host.view.setShapeDrawTool(ToolType.Sign);

        // In mode 1, page (70,70) lies on the field, and a drag of 30 moves x from 50 to 80.
        DrawStyle.getInstance().setPermissionMode(1);
        host.tap(270, 220);
        host.drag(270, 220, 300, 250);
        host.view.stopAnnotation(true);
        String moved = host.model.get(host.model.size() - 1);
        assertTrue(moved, moved.startsWith("added c1|100|") && moved.contains("x=\"80\""));

        DrawStyle.getInstance().setPermissionMode(2);
        host.view.setShapeDrawTool(ToolType.Sign);
        // In mode 2, page (100,100) lies inside the moved field (80 to 120). The tap swaps its
        // image for the checked path.
        host.tap(300, 250);
        String toggled = host.model.get(host.model.size() - 1);
        assertTrue(toggled, toggled.startsWith("added c1|100|") && toggled.contains("on.png"));
    }

    @Test
    public void eraserRemovesTheElementUnderTheTouch() {
        host.view.addSvg("e1", 0, RECT);
        host.view.setShapeDrawTool(ToolType.Eraser);
        // This touch is page (-100,-50), off the page, and must delete nothing; the model ends up
        // holding only the deletion of e1.
        host.touch(android.view.MotionEvent.ACTION_DOWN, 100, 100);
        host.touch(android.view.MotionEvent.ACTION_DOWN, 275, 225);
        assertEquals(java.util.List.of("deleted e1|0"), host.model);
    }

    @Test
    public void touchOutsideThePageDrawsNothing() {
        host.view.setShapeDrawTool(ToolType.Ellipse);
        // Starts at page (-190,-140), outside the page, so nothing is recorded.
        host.drag(10, 10, 100, 100);
        assertTrue(host.model.isEmpty());
        host.drag(300, 300, 340, 320);
        // Page (100,150) to (140,170) gives centre (120,160) and radii 20 and 10.
        assertTrue(host.model.get(0), host.model.get(0).contains("<ellipse cx=\"120\" cy=\"160\" rx=\"20\" ry=\"10\""));
    }
}
