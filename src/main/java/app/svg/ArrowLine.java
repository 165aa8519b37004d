package app.svg;

import android.graphics.Color;
import android.graphics.PointF;

import app.annotation.ToolType;
import util.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds a closed arrow outline from startPoint to endPoint. Every size below scales with the line
 * length and is clamped to fixed limits.
 */
public class ArrowLine extends SvgPath {
    public PointF startPoint;
    public PointF endPoint;

    // Puts left and right half the given width away from the first point, on either side of the
    // line towards the second.
    private boolean computeOffsetPoints(PointF from, PointF towards, float width, PointF left, PointF right) {
        float halfWidth = width / 2.0f;
        PointF direction = new PointF();
        PointF leftNormal = new PointF();
        PointF rightNormal = new PointF();
        direction.x = towards.x - from.x;
        direction.y = towards.y - from.y;
        leftNormal.x = -direction.y;
        leftNormal.y = direction.x;
        rightNormal.x = direction.y;
        rightNormal.y = -direction.x;
        float distance;
        // A length of at most 1e-4 would divide by nearly zero at the next step, so both outputs
        // collapse onto from and false is returned. updatePath ignores this result.
        if ((distance = DensityUtils.distance(from, towards)) <= 1.0E-4d) {
            left.x = from.x;
            left.y = from.y;
            right.x = from.x;
            right.y = from.y;
            return false;
        }
        // The perpendicular vectors are as long as the line, so this scale makes each offset
        // exactly half the width. Example: (0,0) to (10,0) with width 4 gives 0.2, so the outputs
        // are (0,2) and (0,-2).
        float scale = halfWidth / distance;
        left.x = from.x + (leftNormal.x * scale);
        left.y = from.y + (leftNormal.y * scale);
        right.x = from.x + (rightNormal.x * scale);
        right.y = from.y + (rightNormal.y * scale);
        return true;
    }

    /**
     * Returns a point behind start, on the side away from end. Each axis moves by half the
     * spread of left and right on the other axis, which for perpendicular offset points is
     * half their width along the line. Example: start (0,0), end (100,0) and offsets (0,±2) give
     * (-2,0).
     */
    private PointF computeTailPoint(PointF left, PointF right, PointF start, PointF end) {
        PointF tailPoint = new PointF();
        float halfSpreadY = Math.abs((right.y - left.y) / 2.0f);
        float halfSpreadX = Math.abs((right.x - left.x) / 2.0f);
        if (start.x - end.x > 0.0f) {
            tailPoint.x = start.x + halfSpreadY;
        } else {
            tailPoint.x = start.x - halfSpreadY;
        }
        if (start.y - end.y > 0.0f) {
            tailPoint.y = start.y + halfSpreadX;
        } else {
            tailPoint.y = start.y - halfSpreadX;
        }
        return tailPoint;
    }

    private PointF interpolatePoint(PointF from, PointF to, float fraction) {
        PointF point = new PointF();
        // A fraction from 0 to 1 blends between the two points. Any other value, including NaN or
        // infinity from a zero length, goes to DensityUtils.extrapolate, which is not given it.
        if (fraction >= 0.0f && fraction <= 1.0f) {
            float rest = 1.0f - fraction;
            point.x = (from.x * rest) + (to.x * fraction);
            point.y = (rest * from.y) + (fraction * to.y);
        } else {
            point = DensityUtils.extrapolate(from, to);
        }
        return point;
    }

    @Override
    public void updatePath() {
        // Without both points nothing is rebuilt, and the previous segments stay.
        if (this.startPoint == null || this.endPoint == null) {
            return;
        }
        // Cleared so that repeated calls replace the outline instead of appending to it.
        this.segments.clear();
        // Both factors are multiples of headUnit. The barbs sit barbFactor*headUnit back from the
        // tip and the shaft end sits shaftFactor*headUnit back.
        float barbFactor = 6.0f;
        float shaftFactor = 5.0f;
        PointF shaftRight = new PointF();
        PointF tailLeft = new PointF();
        PointF tailRight = new PointF();
        PointF shaftLeft = new PointF();
        PointF barbLeft = new PointF();
        PointF barbRight = new PointF();
        PointF tailLeftControl = new PointF();
        PointF tailRightControl = new PointF();
        float distance = DensityUtils.distance(this.startPoint, this.endPoint);
        // The head unit, tail width and shaft width are length/15, /30 and /8, clamped to
        // [2,10], [2,6] and [2,25]. Example: length 150 gives 10, 5 and 18.75, so the barbs sit 60
        // back and the shaft ends 50 back.
        float headUnit = distance / 15.0f;
        if (headUnit < 2.0f) {
            headUnit = 2.0f;
        } else if (headUnit > 10.0f) {
            headUnit = 10.0f;
        }
        float tailWidth = distance / 30.0f;
        if (tailWidth < 2.0f) {
            tailWidth = 2.0f;
        } else if (tailWidth > 6.0f) {
            tailWidth = 6.0f;
        }
        float shaftWidth = distance / 8.0f;
        if (shaftWidth < 2.0f) {
            shaftWidth = 2.0f;
        } else if (shaftWidth > 25.0f) {
            shaftWidth = 25.0f;
        }
        // Shrink the arrow head when the line is too short for it
        if (barbFactor * headUnit > distance) {
            // Both factors shrink by the same ratio, so the head spans exactly the whole length
            // and the shaft end stays at 5/6 of it. Example: length 10 with head unit 2 gives a
            // ratio of 0.833, so barbFactor is 5 and shaftFactor about 4.17.
            float ratio = distance / headUnit / barbFactor;
            shaftFactor *= ratio;
            barbFactor *= ratio;
        }
        // Tail corners at startPoint, tailWidth wide.
        computeOffsetPoints(this.startPoint, this.endPoint, tailWidth, tailLeft, tailRight);
        // Shaft corners where the head begins, shaftWidth wide, so the shaft widens from tail to head.
        computeOffsetPoints(interpolatePoint(this.endPoint, this.startPoint, (shaftFactor * headUnit) / distance), this.endPoint, shaftWidth, shaftLeft, shaftRight);
        // Barb corners, as wide as the head is long.
        computeOffsetPoints(interpolatePoint(this.endPoint, this.startPoint, (barbFactor * headUnit) / distance), this.endPoint, barbFactor * headUnit, barbLeft, barbRight);
        PointF tailPoint = computeTailPoint(tailLeft, tailRight, this.startPoint, this.endPoint);
        // The tail corners shifted back by the same amount as the tail point, used as cubic
        // control points.
        tailLeftControl.x = (tailPoint.x - this.startPoint.x) + tailLeft.x;
        tailLeftControl.y = (tailPoint.y - this.startPoint.y) + tailLeft.y;
        tailRightControl.x = (tailPoint.x - this.startPoint.x) + tailRight.x;
        tailRightControl.y = (tailPoint.y - this.startPoint.y) + tailRight.y;
        // The add order traces one closed outline: a rounded tail between the tail corners, up one
        // side to a barb, the tip, back down the other side, then a close to tailLeft.
        this.segments.add(new MoveSegment(tailLeft.x, tailLeft.y));
        this.segments.add(new CubicSegment(tailPoint.x, tailPoint.y, tailLeftControl.x, tailLeftControl.y, (tailPoint.x + tailLeftControl.x) / 2.0f, (tailPoint.y + tailLeftControl.y) / 2.0f));
        this.segments.add(new CubicSegment(tailRight.x, tailRight.y, (tailPoint.x + tailRightControl.x) / 2.0f, (tailPoint.y + tailRightControl.y) / 2.0f, tailRightControl.x, tailRightControl.y));
        this.segments.add(new LineSegment(shaftRight.x, shaftRight.y));
        this.segments.add(new LineSegment(barbRight.x, barbRight.y));
        this.segments.add(new LineSegment(this.endPoint.x, this.endPoint.y));
        this.segments.add(new LineSegment(barbLeft.x, barbLeft.y));
        this.segments.add(new LineSegment(shaftLeft.x, shaftLeft.y));
        this.segments.add(new CloseSegment());
        setSegments(this.segments);
        super.updatePath();
    }

    @Override
    public void copyFrom(SvgElement svgElement) {
        super.copyFrom(svgElement);
        if (svgElement instanceof ArrowLine) {
            ArrowLine arrowLine = (ArrowLine) svgElement;
            // A source without both points leaves this element's points unchanged.
            if (arrowLine.startPoint == null || arrowLine.endPoint == null) {
                return;
            }
            // New PointF objects are made because translate, applyScale and resizeToPoint change
            // points in place. Shared objects would move both elements.
            this.startPoint = new PointF(arrowLine.startPoint.x, arrowLine.startPoint.y);
            this.endPoint = new PointF(arrowLine.endPoint.x, arrowLine.endPoint.y);
        } else if (svgElement instanceof SvgPath) {
            SvgPath svgPath = (SvgPath) svgElement;
            int lineCount = 0;
            for (int index = 0; index < svgPath.getSegments().size(); index++) {
                PathSegment pathSegment = (PathSegment) svgPath.getSegments().get(index);
                PathSegment.SegmentType type = pathSegment.getType();
                if (type == PathSegment.SegmentType.moveTo) {
                    MoveSegment moveSegment = (MoveSegment) pathSegment;
                    this.startPoint = new PointF(moveSegment.getX(), moveSegment.getY());
                } else if (type == PathSegment.SegmentType.lineTo) {
                    LineSegment lineSegment = (LineSegment) pathSegment;
                    lineCount++;
                    if (3 == lineCount && this.endPoint == null) {
                        this.endPoint = new PointF(lineSegment.getX(), lineSegment.getY());
                    }
                } else if (type == PathSegment.SegmentType.curveToCubic) {
                    CubicSegment cubicSegment = (CubicSegment) pathSegment;
                    this.startPoint.set((this.startPoint.x + cubicSegment.getX1()) / 2.0f, (this.startPoint.y + cubicSegment.getY1()) / 2.0f);
                    lineCount = 0;
                }
            }
        }
    }

    @Override
    public void translate(float dx, float dy) {
        if (this.startPoint == null || this.endPoint == null) {
            return;
        }
        // Points are moved in place, so holders of the objects returned by getPoints see the
        // change.
        this.startPoint.x += dx;
        this.startPoint.y += dy;
        this.endPoint.x += dx;
        this.endPoint.y += dy;
        updatePath();
    }

    @Override
    public void applyScale(float scale) {
        // Scaling is about the origin: (10,20) scaled by 2 becomes (20,40).
        super.applyScale(scale);
        if (this.startPoint == null || this.endPoint == null) {
            return;
        }
        this.startPoint.x *= scale;
        this.startPoint.y *= scale;
        this.endPoint.x *= scale;
        this.endPoint.y *= scale;
        updatePath();
    }

    @Override
    public List getPoints() {
        // Returns the live point objects, not copies. resizeToPoint finds the dragged one by
        // comparing values.
        ArrayList points = new ArrayList(2);
        points.add(this.startPoint);
        points.add(this.endPoint);
        return points;
    }

    @Override
    public void resizeToPoint(float x, float y) {
        // PointF.equals compares coordinates, so startPoint wins when both points coincide. A
        // nearestPoint matching neither changes nothing.
        if (this.nearestPoint.equals(this.startPoint)) {
            this.startPoint.x = x;
            this.startPoint.y = y;
        } else if (this.nearestPoint.equals(this.endPoint)) {
            this.endPoint.x = x;
            this.endPoint.y = y;
        } else {
            return;
        }
        updatePath();
    }

    @Override
    public String getStyleString() {
        String strokeColor;
        Integer stroke = getStroke();
        String fillColor = "none";
        if (stroke != null) {
            strokeColor = String.format(Locale.US, "rgb(%d,%d,%d)", Color.red(stroke), Color.green(stroke), Color.blue(stroke));
        } else {
            strokeColor = "none";
        }
        if (getFill() != null) {
            fillColor = String.format(Locale.US, "rgb(%d,%d,%d)", Color.red(getFill()), Color.green(getFill()), Color.blue(getFill()));
        }
        // Locale.US keeps a dot as the decimal mark. Opacity 0..255 becomes 0..1 with six
        // decimals, so 128 gives 0.501961. Only the RGB channels of fill and stroke are written,
        // and null colours become none.
        // The stroke width is truncated, so 2.7 gives 2. The same value is used as the miter
        // limit.
        return String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"",
                fillColor, strokeColor, getOpacity() / 255.0d, (int) getStrokeWidth(), "butt", "miter", (int) getStrokeWidth());
    }

    @Override
    public ToolType getKind() {
        return ToolType.ArrowLine;
    }

    @Override
    public int getLayer() {
        return 10;
    }
}
