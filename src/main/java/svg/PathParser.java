/*
 * Turns a path's d attribute into segments on an SvgPath. After the common attributes, a
 * PathDataParser reports each command to a PathCallback, which tracks the pen position and appends
 * one segment per command. Relative commands are resolved against that position, so each segment
 * holds absolute coordinates. Smooth commands reflect the previous segment's control point.
 */
package svg;

import app.svg.ArcSegment;
import app.svg.CloseSegment;
import app.svg.CubicSegment;
import app.svg.LineSegment;
import app.svg.MoveSegment;
import app.svg.PathSegment;
import app.svg.QuadSegment;
import app.svg.SvgPath;

import org.xmlpull.v1.XmlPullParser;

import parsing.PathDataParser;
import parsing.PathListener;

/**
 * 处理PATH标签 的SvgPath的创建
 */

public abstract class PathParser extends ParserBase {
    public static void parsePath(XmlPullParser parser, SvgPath path) {
        ElementParser.parseCommon(parser, path);

        String data = ParserBase.getAttribute(parser, "d");
        // A new callback per path starts the pen at (0,0), so no position carries over between
        // paths.
        PathParser.PathCallback pathCallback = new PathParser.PathCallback(path);

        PathDataParser parse = new PathDataParser();

        parse.setListener(pathCallback);
        parse.parse(data);
    }

    /**
     * Converts path commands to absolute segments; currentX and currentY hold the pen position
     * after the last command.
     */
    private static class PathCallback implements PathListener {
        private float currentX = 0;
        private float currentY = 0;

        private SvgPath path;

        public PathCallback(SvgPath path) {
            this.path = path;
        }

        /**
         * setCurrent serves absolute commands and offsetCurrent relative ones; a pen at (10,10)
         * moved relatively by (5,-2) ends at (15,8).
         */
        private void setCurrent(float currentX, float currentY) {
            this.currentX = currentX;
            this.currentY = currentY;
        }

        private void offsetCurrent(float x, float y) {
            this.currentX += x;
            this.currentY += y;
        }

        /**
         * begin and end need no work, since all state lives in the fields and each segment is
         * added as its command arrives.
         */
        @Override
        public void begin() {

        }

        @Override
        public void end() {
        }

        /**
         * Closing adds a segment but leaves the pen where it was, not at the subpath start, so a
         * following relative command starts from the last drawn point.
         */
        @Override
        public void close() {
            path.addSegment(new CloseSegment());
        }

        // MoveTo
        @Override
        public void relativeMoveTo(float x, float y) {
            offsetCurrent(x, y);

            path.addSegment(new MoveSegment(currentX, currentY));
        }

        @Override
        public void moveTo(float x, float y) {
            setCurrent(x, y);

            path.addSegment(new MoveSegment(currentX, currentY));
        }

        // Line To
        @Override
        public void relativeLineTo(float x, float y) {
            offsetCurrent(x, y);
            path.addSegment(new LineSegment(currentX, currentY));
        }

        @Override
        public void lineTo(float x, float y) {
            setCurrent(x, y);
            path.addSegment(new LineSegment(x, y));
        }

        // Horizontal
        @Override
        public void relativeHorizontalTo(float x) {
            // Horizontal and vertical lines keep the other coordinate from the pen; a pen at (4,7)
            // with h 3 gives a line to (7,7).
            offsetCurrent(x, 0);
            path.addSegment(new LineSegment(currentX, currentY));
        }

        @Override
        public void horizontalTo(float x) {
            setCurrent(x, currentY);
            path.addSegment(new LineSegment(x, currentY));
        }

        // Vertical
        @Override
        public void relativeVerticalTo(float y) {
            offsetCurrent(0, y);
            path.addSegment(new LineSegment(currentX, currentY));
        }

        @Override
        public void verticalTo(float y) {
            setCurrent(currentX, y);
            path.addSegment(new LineSegment(currentX, currentY));
        }

        // Cubic
        @Override
        public void relativeCubicTo(float cx1, float cy1, float cx2, float cy2, float x, float y) {
            // Control points are relative to the start point, so they are computed before the pen
            // moves; start (10,10) with c 5,0 10,5 20,0 gives controls (15,10) and (20,15) and end
            // (30,10).
            float x1 = currentX + cx1;
            float y1 = currentY + cy1;
            float x2 = currentX + cx2;
            float y2 = currentY + cy2;

            // Then set the new "current" point.
            offsetCurrent(x, y);
            // CubicSegment takes the end point first, then the two control points.
            path.addSegment(new CubicSegment(currentX, currentY, x1, y1, x2, y2));
        }

        @Override
        public void cubicTo(float cx1, float cy1, float cx2, float cy2, float x, float y) {
            // Set the new "current" point.
            setCurrent(x, y);
            path.addSegment(new CubicSegment(currentX, currentY, cx1, cy1, cx2, cy2));
        }

        /**
         * The first control point reflects the previous cubic's second control point through the
         * pen; after any other segment, or none, it equals the pen position.
         */
        @Override
        public void relativeSmoothCubicTo(float cx2, float cy2, float x, float y) {
            // Compute the parameters from the myNode
            PathSegment lastSeg = path.getLastSegment();

            // First reflect the second control point from the previous myNode over
            // the current point.
            float x1 = currentX;
            float y1 = currentY;
            // In the relative form the second control point is still an offset from the start
            // point, not from the new end.
            float x2 = currentX + cx2;
            float y2 = currentY + cy2;

            if (lastSeg != null && lastSeg.getType() == PathSegment.SegmentType.curveToCubic) {
                CubicSegment last = (CubicSegment) lastSeg;
                // With the pen at (30,10) and a previous second control of (20,15), the reflection
                // gives (40,5).
                x1 = currentX * 2 - last.getX2();
                y1 = currentY * 2 - last.getY2();
            }

            // Then set the new "current" point.
            offsetCurrent(x, y);
            path.addSegment(new CubicSegment(currentX, currentY, x1, y1, x2, y2));
        }

        @Override
        public void smoothCubicTo(float cx2, float cy2, float x, float y) {
            // Compute the parameters from the myNode
            PathSegment lastSeg = path.getLastSegment();

            // First reflect the second control point from the previous myNode over
            // the current point.
            float x1 = currentX;
            float y1 = currentY;

            if (lastSeg != null && lastSeg.getType() == PathSegment.SegmentType.curveToCubic) {
                CubicSegment last = (CubicSegment) lastSeg;
                x1 = currentX * 2 - last.getX2();
                y1 = currentY * 2 - last.getY2();
            }

            // Then set the new "current" point.
            setCurrent(x, y);

            path.addSegment(new CubicSegment(currentX, currentY, x1, y1, cx2, cy2));
        }

        // Quadratic
        @Override
        public void relativeQuadTo(float cx, float cy, float x, float y) {
            float cx1 = currentX + cx;
            float cy1 = currentY + cy;

            // Then set the new "current" point.
            offsetCurrent(x, y);

            // QuadSegment is likewise end point then control point; here the control is offset
            // from the start point.
            path.addSegment(new QuadSegment(currentX, currentY, cx1, cy1));
        }

        @Override
        public void quadTo(float cx, float cy, float x, float y) {
            // Then set the new "current" point.
            setCurrent(x, y);

            path.addSegment(new QuadSegment(currentX, currentY, cx, cy));
        }

        @Override
        public void relativeSmoothQuadTo(float x, float y) {
            // Compute the parameters from the myNode
            PathSegment lastSeg = path.getLastSegment();

            // First reflect the second control point from the previous myNode over
            // the current point.
            float cx1 = currentX;
            float cy1 = currentY;

            // The previous quadratic's control point, read through getX1/getY1, is reflected
            // through the pen; after a non-quadratic segment the control sits on the pen, which
            // makes the curve a straight line.
            if (lastSeg != null && lastSeg.getType() == PathSegment.SegmentType.curveToQuadratic) {
                QuadSegment qSeg = (QuadSegment) lastSeg;
                cx1 = currentX * 2 - qSeg.getX1();
                cy1 = currentY * 2 - qSeg.getY1();
            }

            // Then set the new "current" point.
            offsetCurrent(x, y);
            path.addSegment(new QuadSegment(currentX, currentY, cx1, cy1));
        }

        @Override
        public void smoothQuadTo(float x, float y) {
            // Compute the parameters from the myNode
            PathSegment lastSeg = path.getLastSegment();

            // First reflect the second control point from the previous myNode over
            // the current point.
            float cx1 = currentX;
            float cy1 = currentY;

            // Same reflection as the relative form; only the end point is absolute.
            if (lastSeg != null && lastSeg.getType() == PathSegment.SegmentType.curveToQuadratic) {
                QuadSegment qSeg = (QuadSegment) lastSeg;
                cx1 = currentX * 2 - qSeg.getX1();
                cy1 = currentY * 2 - qSeg.getY1();
            }

            // Then set the new "current" point.
            setCurrent(x, y);
            path.addSegment(new QuadSegment(currentX, currentY, cx1, cy1));
        }

        // Arc
        @Override
        public void relativeArcTo(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y) {
            // Then set the new "current" point.
            offsetCurrent(x, y);
            // The arc is built from its end point and the raw radii, rotation and flags; no start
            // point is passed.
            path.addSegment(new ArcSegment(currentX, currentY, rx, ry, xAxisRotation, largeArcFlag, sweepFlag));
        }

        @Override
        public void arcTo(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y) {
            // Then set the new "current" point.
            setCurrent(x, y);
            path.addSegment(new ArcSegment(currentX, currentY, rx, ry, xAxisRotation, largeArcFlag, sweepFlag));
        }

    }
}
