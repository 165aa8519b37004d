/*
 * Fills a polygon from its points attribute: common attributes first, then a PointsParser reports
 * each coordinate pair to a handler that appends it to the shape in order.
 */
package svg;

import app.svg.PolygonShape;

import org.xmlpull.v1.XmlPullParser;

import parsing.PointListener;
import parsing.PointsParser;

/**
 * 处理POLYGON标签 的SvgPolygon的创建
 */

public abstract class PolygonParser extends ParserBase {
    public static void parsePolygon(XmlPullParser parser, PolygonShape polygon) {
        ElementParser.parseCommon(parser, polygon);

        String points = ParserBase.getAttribute(parser, "points");
        PolygonParser.PolygonPointHandler pointHandler = new PolygonParser.PolygonPointHandler(polygon);

        PointsParser pParser = new PointsParser();
        pParser.setListener(pointHandler);
        pParser.parse(points);
    }

    /**
     * Holds only the target shape; begin and end do nothing, so the shape changes only through
     * addPoint.
     */
    private static class PolygonPointHandler implements PointListener {
        private PolygonShape polygon;

        public PolygonPointHandler(PolygonShape r) {
            polygon = r;
        }

        @Override
        public void begin() {

        }

        @Override
        public void addPoint(float x, float y) {
            // The point is appended unchanged; no copy of the first point is added here to close
            // the shape.
            polygon.addPoint(x, y);
        }

        @Override
        public void end() {

        }
    }
}
