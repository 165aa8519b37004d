/*
 * Robolectric tests for the SVG model: SvgParser turns a document into element objects, which are
 * checked for type, style, bounds, parent links, conversions, editing and drawing. Several tests
 * write an element back with getTagBody and parse the result again, so writer and parser must
 * agree. PathDataParser is tested on its own through recorder, which turns each PathListener
 * callback into a string. DrawStyle and UndoRedoManager are shared singletons, so tests that
 * change them reset them before they finish.
 */
package svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.annotation.DrawStyle;
import app.annotation.TextTagData;
import app.svg.*;
import parsing.PathDataParser;
import parsing.PathListener;

@RunWith(RobolectricTestRunner.class)
public class SvgParserTest {
    /**
     * Holds one of each supported tag, a transformed group with a text area and an audio element,
     * an image after the group and an unknown tag; the parser drops the unknown one, so the root
     * gets 9 children.
     */
    private static final String DOC = "<svg width=\"800\" height=\"600\">"
            + "<path d=\"M10,10 L50,10 l0,40 H10 v-10 C10,20 20,10 30,10 Q40,0 50,10 Z\" style=\"stroke:#ff0000;fill:none\"/>"
            + "<rect x=\"100\" y=\"100\" width=\"80\" height=\"40\" style=\"fill:rgb(0,0,255);stroke:rgb(0,0,0)\"/>"
            + "<circle cx=\"300\" cy=\"300\" r=\"20\" style=\"stroke:rgb(0,128,0)\"/>"
            + "<ellipse cx=\"400\" cy=\"100\" rx=\"30\" ry=\"10\"/>"
            + "<line x1=\"0\" y1=\"500\" x2=\"100\" y2=\"550\" style=\"stroke:rgb(1,2,3)\"/>"
            + "<polyline points=\"10,200 40,220 70,200\"/>"
            + "<polygon points=\"500,500 550,500 525,540\"/>"
            + "<g id=\"audioBubble1\" transform=\"scale(2) rotate(30,10,20)\">"
            + "<textArea x=\"5\" y=\"5\" width=\"100\" height=\"30\">hello</textArea>"
            + "<audio xlink:href=\"voice.3gp\" type=\"audio/3gpp\" audio-level=\"0.5\"/>"
            + "</g>"
            + "<image x=\"600\" y=\"300\" width=\"50\" height=\"50\" xlink:href=\"sign.png\"/>"
            + "<unknown foo=\"1\"/>"
            + "</svg>";

    /**
     * getChildren gives only the root's direct children, so group members stay inside their
     * SvgGroup; the cast to a list of SvgElement is unchecked.
     */
    private static List<SvgElement> parse(String svg) throws Exception {
        return (List<SvgElement>) SvgParser.parseSvgString(svg).getChildren();
    }

    @Test
    public void parsesEveryTagWithItsStyleAndGroups() throws Exception {
        List<SvgElement> elements = parse(DOC);
        assertEquals(9, elements.size());
        SvgPath path = (SvgPath) elements.get(0);
        assertTrue(path.getLastSegment() instanceof CloseSegment);
        assertEquals(Integer.valueOf(Color.RED), path.getStroke());
        // The top 0 is the y of the quadratic's control point (40,0); the curve from (30,10) to
        // (50,10) only rises to y 5 at its midpoint, so the bounds include control points.
        assertEquals(new RectF(10, 0, 50, 50).toShortString(), shrink(path).toShortString());
        RectShape rect = (RectShape) elements.get(1);
        assertEquals(Integer.valueOf(Color.BLUE), rect.getFill());
        // rgb(0,128,0) becomes the opaque colour 0xFF008000.
        assertEquals(Integer.valueOf(0xFF008000), elements.get(2).getStroke());
        assertTrue(elements.get(3) instanceof EllipseElement);
        assertTrue(elements.get(4) instanceof SvgLine);
        assertEquals(3, ((PolylineShape) elements.get(5)).getVertices().size());
        assertEquals(3, ((PolygonShape) elements.get(6)).getVertices().size());
        SvgGroup group = (SvgGroup) elements.get(7);
        assertEquals(2, group.getChildren().size());
        assertEquals("hello", ((TextArea) group.getChildren().get(0)).getText());
        assertEquals("voice.3gp", ((AudioElement) group.getChildren().get(1)).getUrl());
        // Children get their group as parent; the image after the group has no parent, which shows
        // the group was closed at its end tag.
        assertSame(group, ((SvgElement) group.getChildren().get(0)).getParent());
        // the sibling after the group is not nested in it
        SvgImage image = (SvgImage) elements.get(8);
        assertNull(image.getParent());
        assertEquals("sign.png", image.getFileName());
    }

    @Test
    public void serializedTagsParseBackToTheSameShapes() throws Exception {
        // Groups are skipped; every other top-level element is written with getTagBody, wrapped in
        // a fresh svg root and parsed again, and must come back with the same class, bounds and
        // stroke.
        for (SvgElement element : parse(DOC)) {
            if (element instanceof SvgGroup) {
                continue;
            }
            String tag = element.getTagBody();
            SvgElement again = parse("<svg width=\"800\" height=\"600\">" + tag + "</svg>").get(0);
            assertEquals(tag, element.getClass(), again.getClass());
            assertEquals(tag, element.getBounds().toShortString(), again.getBounds().toShortString());
            assertEquals(tag, element.getStroke(), again.getStroke());
        }
    }

    @Test
    public void convertsByLayerCode() throws Exception {
        List<SvgElement> elements = parse(DOC);
        SvgImage image = (SvgImage) elements.get(8);
        TextArea text = (TextArea) ((SvgGroup) elements.get(7)).getChildren().get(0);
        // Each conversion returns an element whose layer value is checked; the audio-bubble copy
        // of the group must still hold an AudioElement.
        assertEquals(10, ((SvgPath) elements.get(0)).snapshot().getLayer());
        assertTrue(((SvgGroup) elements.get(7)).copyAsAudioBubble().findChild(AudioElement.class) instanceof AudioElement);
        assertEquals(30, image.toSignature().getLayer());
        assertEquals(60, image.toSign().getLayer());
        assertEquals(70, image.toTextBlock().getLayer());
        assertEquals(100, image.toSignCheckbox().getLayer());
        assertEquals(80, text.toTextLabel().getLayer());
        assertEquals(90, text.toPlainText().getLayer());
        assertEquals("hello", text.toTextLabel().getText());
    }

    @Test
    public void movesResizesScalesAndCopiesIndependently() throws Exception {
        RectShape rect = (RectShape) parse(DOC).get(1);
        // (120,120) lies inside the box from 100,100 to 180,140 and (10,10) outside it.
        assertTrue(rect.contains(120, 120));
        assertFalse(rect.contains(10, 10));
        RectShape copy = (RectShape) rect.copy();
        // Moving the copy by (10,5) sets only the copy's x to 110; the original keeps 100.
        copy.translate(10, 5);
        assertEquals(110, copy.getX(), 0);
        assertEquals(100, rect.getX(), 0);
        // The bounds' left edge is checked to lie within 1 of 101 rather than exactly at x.
        assertEquals(101, rect.getBounds().left, 1);

        // The last handle is taken as the corner; a point 3 px beyond it on both axes still hits,
        // and dragging it 20 px further out must grow the width or the height.
        List<PointF> handles = rect.getPoints();
        PointF corner = handles.get(handles.size() - 1);
        assertTrue(rect.hitTestPoint(new PointF(corner.x + 3, corner.y + 3)));
        rect.resizeToPoint(corner.x + 20, corner.y + 20);
        assertTrue(rect.getBounds().width() > 80 || rect.getBounds().height() > 40);

        // applyScale(2) doubles the coordinates, so x goes from 100 to 200.
        rect.applyScale(2);
        assertEquals(200, rect.getX(), 0);
        assertTrue(rect.getBounds().left > 190);

        PolylineShape polyline = (PolylineShape) parse(DOC).get(5);
        PolylineShape polyCopy = (PolylineShape) polyline.copy();
        polyCopy.translate(5, 5);
        assertEquals(10, ((PointF) polyline.getVertices().get(0)).x, 0);
        // The copy's vertices are new PointF objects, so translating them leaves the original
        // first vertex at x 10.
        assertNotSame(polyline.getVertices().get(0), polyCopy.getVertices().get(0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void closeEndsItsOwnSubPathAndIsWrittenBack() throws Exception {
        // The first sub-path is closed with Z and the second is left open; both are drawn with a 4
        // px black stroke and no fill.
        String data = "M20,20 L60,20 L60,60 Z M100,20 L140,20 L140,60";
        SvgPath path = (SvgPath) parse("<svg width=\"200\" height=\"100\"><path d=\"" + data
                + "\" style=\"stroke:#000000;stroke-width:4;fill:none\"/></svg>").get(0);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        path.draw(new Canvas(bitmap));
        // the closing edge of the first sub-path is drawn, the second sub-path stays open
        assertEquals(Color.BLACK, bitmap.getPixel(40, 40));
        assertEquals(0, bitmap.getPixel(120, 40));
        // Written back, Z is followed straight by the next M with no space, and the data ends with
        // a space before its closing quote.
        assertTrue(path.getTagBody(), path.getTagBody().startsWith("<path d=\"M20,20 L60,20 L60,60 ZM100,20 L140,20 L140,60 \""));
    }

    @Test
    public void textAreaTakesTextTagStyle() {
        // The font colour becomes the fill, and the outline colour and width become the stroke and
        // stroke width.
        TextTagData data = new TextTagData();
        data.fontColor = Color.GREEN;
        data.outlineColor = Color.BLACK;
        data.outlineWidth = 3;
        data.fontName = "serif";
        data.align = "center";
        data.bold = true;
        data.fontSize = 30;
        TextArea text = new TextArea();
        text.applyTextTagData(data);
        assertEquals(Integer.valueOf(Color.GREEN), text.getFill());
        assertEquals(Integer.valueOf(Color.BLACK), text.getStroke());
        assertEquals(3, text.getStrokeWidth(), 0);
        assertEquals("center", text.getTextAlign());
        assertEquals(30, text.getFontSize(), 0);
        // A font size of 0 is not kept: a fresh TextArea given it reports 20.
        data.fontSize = 0;
        text = new TextArea();
        text.applyTextTagData(data);
        assertEquals(20, text.getFontSize(), 0);
    }

    @Test
    public void pathDataRepeatsRelativeArcsAndMissingNumbers() {
        List<String> calls = new ArrayList<>();
        PathDataParser parser = new PathDataParser();
        parser.setListener(recorder(calls));
        // M followed by a second pair repeats as lineTo and m as relativeLineTo; "m1-1" splits at
        // the minus, "2.5.5" splits at the second dot into 2.5 and 0.5, 1e1 is 10, and in "0110 0"
        // the flags 0 and 1 are packed before x 10, giving large-arc false, sweep true.
        parser.parse("M1,2 3,4 m1-1 2.5.5 L10,10 l1e1,-2 a5,5 0 1,0 10,0 A5 5 30 0110 0 q1,2,3,4 t5 6 s1 2 3 4 H7 V8 h1 v2 z");
        assertEquals(List.of("begin", "moveTo 1.0 2.0", "lineTo 3.0 4.0", "relativeMoveTo 1.0 -1.0",
                "relativeLineTo 2.5 0.5", "lineTo 10.0 10.0", "relativeLineTo 10.0 -2.0",
                "relativeArcTo 5.0 5.0 0.0 true false 10.0 0.0", "arcTo 5.0 5.0 30.0 false true 10.0 0.0",
                "relativeQuadTo 1.0 2.0 3.0 4.0", "relativeSmoothQuadTo 5.0 6.0",
                "relativeSmoothCubicTo 1.0 2.0 3.0 4.0", "horizontalTo 7.0", "verticalTo 8.0",
                "relativeHorizontalTo 1.0", "relativeVerticalTo 2.0", "close", "end"), calls);

        calls.clear();
        // "M 10 L 5" lacks the second number of each pair, so no command is reported; null input
        // also yields only begin and end.
        parser.parse("M 10 L 5");
        assertEquals(List.of("begin", "end"), calls);
        calls.clear();
        parser.parse(null);
        assertEquals(List.of("begin", "end"), calls);
    }

    @Test
    public void coloursNestedGroupsAndUnknownTags() throws Exception {
        RectShape rect = new RectShape();
        // The fourth rgba value 128 becomes the alpha byte, giving 0x80FF0000; the bad stop-color
        // value does not disturb fill or stroke.
        rect.setStyleString("fill:#00ff00;stroke:rgba(255,0,0,128);stop-color:oops");
        assertEquals(Integer.valueOf(Color.GREEN), rect.getFill());
        assertEquals(Integer.valueOf(0x80FF0000), rect.getStroke());
        // rgb with only two numbers and a hex colour with non-hex digits both leave the value null
        // rather than keeping the earlier colour.
        rect.setStyleString("fill:rgb(1,2);stroke:#zz");
        assertNull(rect.getFill());
        assertNull(rect.getStroke());

        // The root holds the outer group and the rect, with foo dropped, giving 2; the outer group
        // holds the inner group, which contains the line, and the circle.
        List<SvgElement> elements = parse("<svg width=\"10\" height=\"10\"><g><g><line x1=\"0\" y1=\"0\" x2=\"1\" y2=\"1\"/></g>"
                + "<circle cx=\"1\" cy=\"1\" r=\"1\"/></g><rect x=\"0\" y=\"0\" width=\"1\" height=\"1\"/><foo/></svg>");
        assertEquals(2, elements.size());
        SvgGroup outer = (SvgGroup) elements.get(0);
        assertEquals(2, outer.getChildren().size());
        assertTrue(outer.getChildren().get(1) instanceof CircleElement);
        assertTrue(elements.get(1) instanceof RectShape);
    }

    @Test
    public void signFieldsDrawAndResizeWithoutBoundsOrAKnownCreator() {
        // DrawStyle is a singleton; its bounds are cleared and its scale set to 1 so both renders
        // below run with no bounds set.
        DrawStyle style = DrawStyle.getInstance();
        style.setBounds(null);
        style.setScale(1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        SignElement sign = new SignElement();
        sign.setImageX(10);
        sign.setImageY(10);
        sign.setImageWidth(100);
        sign.setImageHeight(50);
        // render is called under permission modes 1 and 2, the second time with an owner, a file
        // name and a unique id; no assertion follows, so both calls only need to return normally.
        try {
            style.setPermissionMode(1);
            sign.render(canvas);
            style.setPermissionMode(2);
            style.setOwner(new binder.entity.BoardUser());
            sign.setFileName("sign.png");
            sign.setUniqueId("ghost");
            sign.render(canvas);
            style.setPermissionMode(0);
            // (110,10) is the top-right corner of the box from 10,10 to 110,60; dragging it to
            // (130,0) moves the right and top edges while the opposite corner (10,60) stays,
            // giving 10,0,130,60.
            assertTrue(sign.hitTestPoint(new PointF(110, 10)));
            sign.resizeToPoint(130, 0);
            assertEquals(new RectF(10, 0, 130, 60), sign.getBounds());
        } finally {
            // Resets the shared permission mode to 0 and the owner to null even when an assertion
            // fails, so later tests do not inherit them.
            style.setPermissionMode(0);
            style.setOwner(null);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rotatedImageKeepingItsRatioFillsItsBox() throws Exception {
        // A solid red 40x20 PNG is written to a temp file and referenced by localLink from an
        // image rotated 90 degrees, which is turned into a sign element whose path is rebuilt
        // before drawing.
        java.io.File file = java.io.File.createTempFile("sign", ".png");
        Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SvgImage image = ((SvgImage) parse("<svg width=\"200\" height=\"100\"><image x=\"40\" y=\"40\" width=\"40\" height=\"20\" transform=\"rotate(90)\" localLink=\""
                + file.getPath() + "\"/></svg>").get(0)).toSign();
        image.updatePath();
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(bitmap));
        // turned upright, the 40x20 box stands 20 wide and 40 high about its centre (60,50)
        assertEquals(Color.RED, bitmap.getPixel(60, 32));
        // y 32 and y 67 lie inside the upright box (y 30 to 70) but outside the unrotated one (y
        // 40 to 60), so red there shows the rotation was applied.
        assertEquals(Color.RED, bitmap.getPixel(60, 67));
    }

    @Test
    public void extraAttributesAndRenamedIdsSurviveAWriteAndAnUndo() throws Exception {
        // An attribute the parser has no field for is kept in getAttributes; writing it back must
        // escape the quotes, ampersand and angle brackets again so the second parse decodes the
        // same text.
        TextArea text = (TextArea) parse("<svg width=\"10\" height=\"10\"><textArea x=\"5\" y=\"5\" width=\"100\" height=\"30\" "
                + "note=\"a &quot;b&quot; &amp; &lt;c&gt;\">hi</textArea></svg>").get(0);
        TextArea again = (TextArea) parse("<svg width=\"10\" height=\"10\">" + text.getTagBody() + "</svg>").get(0);
        assertEquals("a \"b\" & <c>", again.getAttributes().get("note"));

        // The undo manager is a singleton and is cleared before and after, so the test sees only
        // its own action and leaves none behind.
        undo.UndoRedoManager undos = undo.UndoRedoManager.getInstance();
        undos.clear();
        text.setUniqueId("temp");
        undos.pushUndo(new undo.UndoableAction(null, 2, List.of(text), List.of(text)));
        // Renaming temp to e9 in the history changes the id on the text element itself, because
        // the action's lists hold that same object.
        undos.replaceElementId("temp", "e9");
        undos.clear();
        assertEquals("e9", text.getUniqueId());
    }

    /** The path's bounds without the stroke padding. */
    private static RectF shrink(SvgElement element) {
        // Insets by the stroke width on every side and returns the same RectF that getBounds gave.
        RectF bounds = element.getBounds();
        bounds.inset(element.getStrokeWidth(), element.getStrokeWidth());
        return bounds;
    }

    /**
     * Each callback is recorded as its name and arguments joined by spaces; floats print like 1.0
     * and flags as true or false, the form the expected lists use.
     */
    private static PathListener recorder(List<String> calls) {
        return new PathListener() {
            private void add(String name, Object... args) {
                StringBuilder sb = new StringBuilder(name);
                for (Object arg : args) {
                    sb.append(' ').append(arg);
                }
                calls.add(sb.toString());
            }

            public void begin() { add("begin"); }
            public void end() { add("end"); }
            public void close() { add("close"); }
            public void moveTo(float x, float y) { add("moveTo", x, y); }
            public void relativeMoveTo(float x, float y) { add("relativeMoveTo", x, y); }
            public void lineTo(float x, float y) { add("lineTo", x, y); }
            public void relativeLineTo(float x, float y) { add("relativeLineTo", x, y); }
            public void horizontalTo(float x) { add("horizontalTo", x); }
            public void relativeHorizontalTo(float x) { add("relativeHorizontalTo", x); }
            public void verticalTo(float y) { add("verticalTo", y); }
            public void relativeVerticalTo(float y) { add("relativeVerticalTo", y); }
            public void cubicTo(float a, float b, float c, float d, float x, float y) { add("cubicTo", a, b, c, d, x, y); }
            public void relativeCubicTo(float a, float b, float c, float d, float x, float y) { add("relativeCubicTo", a, b, c, d, x, y); }
            public void smoothCubicTo(float a, float b, float x, float y) { add("smoothCubicTo", a, b, x, y); }
            public void relativeSmoothCubicTo(float a, float b, float x, float y) { add("relativeSmoothCubicTo", a, b, x, y); }
            public void quadTo(float a, float b, float x, float y) { add("quadTo", a, b, x, y); }
            public void relativeQuadTo(float a, float b, float x, float y) { add("relativeQuadTo", a, b, x, y); }
            public void smoothQuadTo(float x, float y) { add("smoothQuadTo", x, y); }
            public void relativeSmoothQuadTo(float x, float y) { add("relativeSmoothQuadTo", x, y); }
            public void arcTo(float rx, float ry, float r, boolean l, boolean s, float x, float y) { add("arcTo", rx, ry, r, l, s, x, y); }
            public void relativeArcTo(float rx, float ry, float r, boolean l, boolean s, float x, float y) { add("relativeArcTo", rx, ry, r, l, s, x, y); }
        };
    }
}
