/*
 * Fills a polyline from its points attribute: after the common attributes, a PointsParser walks
 * the list and hands each x,y pair to a handler that appends it to the shape.
 */
package svg;

import app.svg.PolylineShape;

import org.xmlpull.v1.XmlPullParser;

import parsing.PointListener;
import parsing.PointsParser;

/**
 * 处理POLYLINE标签 的SvgPolyline的创建
 */

public abstract class PolylineParser extends ParserBase {
    public static void parsePolyline(XmlPullParser parser, PolylineShape polyline) {
        ElementParser.parseCommon(parser, polyline);

        String points = ParserBase.getAttribute(parser, "points");
        PolylinePointHandler pointHandler = new PolylinePointHandler(polyline);

        PointsParser pParser = new PointsParser();
        pParser.setListener(pointHandler);
        pParser.parse(points);
    }

    /**
     * Holds only the target shape; begin and end are empty, so addPoint is the only step that
     * alters it.
     */
    private static class PolylinePointHandler implements PointListener {
        private PolylineShape polyline;

        public PolylinePointHandler(PolylineShape r) {
            polyline = r;
        }

        @Override
        public void begin() {

        }

        @Override
        public void addPoint(float x, float y) {
            // Pairs arrive in document order and are appended as they are.
            polyline.addPoint(x, y);
        }

        @Override
        public void end() {

        }
    }
}
