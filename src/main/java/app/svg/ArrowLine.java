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

    // Puts pointF3 and pointF4 half of the given width away from pointF1, on both sides of the line towards pointF2.
    private boolean computeOffsetPoints(PointF pointF1, PointF pointF2, float f, PointF pointF3, PointF pointF4) {
        float f2 = (float) (f / 2.0d);
        PointF pointF5 = new PointF();
        PointF pointF6 = new PointF();
        PointF pointF7 = new PointF();
        pointF5.x = pointF2.x - pointF1.x;
        pointF5.y = pointF2.y - pointF1.y;
        pointF6.x = -pointF5.y;
        pointF6.y = pointF5.x;
        pointF7.x = pointF5.y;
        pointF7.y = -pointF5.x;
        float distance;
        // A length of at most 1e-4 would divide by nearly zero at the next step, so both outputs
        // collapse onto pointF1 and false is returned. updatePath ignores this result.
        if ((distance = DensityUtils.distance(pointF1, pointF2)) <= 1.0E-4d) {
            pointF3.x = pointF1.x;
            pointF3.y = pointF1.y;
            pointF4.x = pointF1.x;
            pointF4.y = pointF1.y;
            return false;
        }
        // The perpendicular vectors are as long as the line, so this scale makes each offset
        // exactly half the width. Example: (0,0) to (10,0) with width 4 gives 0.2, so the outputs
        // are (0,2) and (0,-2).
        float f3 = f2 / distance;
        pointF3.x = pointF1.x + (pointF6.x * f3);
        pointF3.y = pointF1.y + (pointF6.y * f3);
        pointF4.x = pointF1.x + (pointF7.x * f3);
        pointF4.y = pointF1.y + (pointF7.y * f3);
        return true;
    }

    /**
     * Returns a point behind pointF3, on the side away from pointF4. Each axis moves by half the
     * spread of pointF1 and pointF2 on the other axis, which for perpendicular offset points is
     * half their width along the line. Example: start (0,0), end (100,0) and offsets (0,±2) give
     * (-2,0).
     */
    private PointF computeHeadPoint(PointF pointF1, PointF pointF2, PointF pointF3, PointF pointF4) {
        PointF pointF5 = new PointF();
        float abs = Math.abs((pointF2.y - pointF1.y) / 2.0f);
        float abs2 = Math.abs((pointF2.x - pointF1.x) / 2.0f);
        if (pointF3.x - pointF4.x > 0.0f) {
            pointF5.x = pointF3.x + abs;
        } else {
            pointF5.x = pointF3.x - abs;
        }
        if (pointF3.y - pointF4.y > 0.0f) {
            pointF5.y = pointF3.y + abs2;
        } else {
            pointF5.y = pointF3.y - abs2;
        }
        return pointF5;
    }

    private PointF interpolatePoint(PointF pointF1, PointF pointF2, float f) {
        PointF pointF3 = new PointF();
        double d = f;
        // An f from 0 to 1 blends from pointF1 to pointF2. Any other value, including NaN or
        // infinity from a zero length, goes to DensityUtils.extrapolate, which is not given f.
        if (d >= 0.0d && d <= 1.0d) {
            float f2 = 1.0f - f;
            pointF3.x = (pointF1.x * f2) + (pointF2.x * f);
            pointF3.y = (f2 * pointF1.y) + (f * pointF2.y);
        } else {
            pointF3 = DensityUtils.extrapolate(pointF1, pointF2);
        }
        return pointF3;
    }

    @Override
    public void updatePath() {
        // Without both points nothing is rebuilt, and the previous segments stay.
        if (this.startPoint == null || this.endPoint == null) {
            return;
        }
        // Cleared so that repeated calls replace the outline instead of appending to it.
        this.segments.clear();
        // f and f2 are multiples of the head unit f3. The barbs sit f*f3 back from the tip and the
        // shaft end sits f2*f3 back.
        float f = 6.0f;
        float f2 = 5.0f;
        PointF pointF = new PointF();
        PointF pointF2 = new PointF();
        PointF pointF3 = new PointF();
        PointF pointF4 = new PointF();
        PointF pointF5 = new PointF();
        PointF pointF6 = new PointF();
        PointF pointF7 = new PointF();
        PointF pointF8 = new PointF();
        PointF pointF9 = new PointF();
        PointF pointF10 = new PointF();
        PointF pointF11 = new PointF();
        float distance = DensityUtils.distance(this.startPoint, this.endPoint);
        // The head unit, tail width f4 and shaft width f5 are length/15, /30 and /8, clamped to
        // [2,10], [2,6] and [2,25]. Example: length 150 gives 10, 5 and 18.75, so the barbs sit 60
        // back and the shaft ends 50 back.
        float f3 = distance / 15.0f;
        if (f3 < 2.0f) {
            f3 = 2.0f;
        } else if (f3 > 10.0f) {
            f3 = 10.0f;
        }
        float f4 = distance / 30.0f;
        if (f4 < 2.0f) {
            f4 = 2.0f;
        } else if (f4 > 6.0f) {
            f4 = 6.0f;
        }
        float f5 = distance / 8.0f;
        if (f5 < 2.0f) {
            f5 = 2.0f;
        } else if (f5 > 25.0f) {
            f5 = 25.0f;
        }
        // Shrink the arrow head when the line is too short for it
        if (f * f3 > distance) {
            // Both factors shrink by the same ratio, so the head spans exactly the whole length
            // and the shaft end stays at 5/6 of it. Example: length 10 with f3 2 gives a ratio of
            // 0.833, so f is 5 and f2 about 4.17.
            float f6 = distance / f3 / f;
            f2 *= f6;
            f *= f6;
        }
        // Tail corners at startPoint, f4 wide.
        computeOffsetPoints(this.startPoint, this.endPoint, f4, pointF2, pointF5);
        // Shaft corners where the head begins, f5 wide, so the shaft widens from tail to head.
        computeOffsetPoints(interpolatePoint(this.endPoint, this.startPoint, (f2 * f3) / distance), this.endPoint, f5, pointF6, pointF);
        // Barb corners, as wide as the head is long.
        computeOffsetPoints(interpolatePoint(this.endPoint, this.startPoint, (f * f3) / distance), this.endPoint, f * f3, pointF7, pointF8);
        PointF computeHeadPoint = computeHeadPoint(pointF2, pointF5, this.startPoint, this.endPoint);
        // The tail corners shifted back by the same amount as the head point, used as cubic
        // control points.
        pointF9.x = (computeHeadPoint.x - this.startPoint.x) + pointF2.x;
        pointF9.y = (computeHeadPoint.y - this.startPoint.y) + pointF2.y;
        pointF10.x = (computeHeadPoint.x - this.startPoint.x) + pointF5.x;
        pointF10.y = (computeHeadPoint.y - this.startPoint.y) + pointF5.y;
        // The add order traces one closed outline: a rounded tail between the tail corners, up one
        // side to a barb, the tip, back down the other side, then a close to pointF2.
        this.segments.add(new MoveSegment(pointF2.x, pointF2.y));
        this.segments.add(new CubicSegment(computeHeadPoint.x, computeHeadPoint.y, pointF9.x, pointF9.y, (computeHeadPoint.x + pointF9.x) / 2.0f, (computeHeadPoint.y + pointF9.y) / 2.0f));
        this.segments.add(new CubicSegment(pointF5.x, pointF5.y, (computeHeadPoint.x + pointF10.x) / 2.0f, (computeHeadPoint.y + pointF10.y) / 2.0f, pointF10.x, pointF10.y));
        this.segments.add(new LineSegment(pointF.x, pointF.y));
        this.segments.add(new LineSegment(pointF8.x, pointF8.y));
        this.segments.add(new LineSegment(this.endPoint.x, this.endPoint.y));
        this.segments.add(new LineSegment(pointF7.x, pointF7.y));
        this.segments.add(new LineSegment(pointF6.x, pointF6.y));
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
            int i = 0;
            for (int i2 = 0; i2 < svgPath.getSegments().size(); i2++) {
                PathSegment pathSegment = (PathSegment) svgPath.getSegments().get(i2);
                PathSegment.SegmentType type = pathSegment.getType();
                if (type == PathSegment.SegmentType.moveTo) {
                    MoveSegment moveSegment = (MoveSegment) pathSegment;
                    this.startPoint = new PointF(moveSegment.getX(), moveSegment.getY());
                } else if (type == PathSegment.SegmentType.lineTo) {
                    LineSegment lineSegment = (LineSegment) pathSegment;
                    i++;
                    if (3 == i && this.endPoint == null) {
                        this.endPoint = new PointF(lineSegment.getX(), lineSegment.getY());
                    }
                } else if (type == PathSegment.SegmentType.curveToCubic) {
                    CubicSegment cubicSegment = (CubicSegment) pathSegment;
                    PointF pointF = new PointF(cubicSegment.getX1(), cubicSegment.getY1());
                    this.startPoint.set((this.startPoint.x + pointF.x) / 2.0f, (this.startPoint.y + pointF.y) / 2.0f);
                    i = 0;
                }
            }
        }
    }

    @Override
    public void translate(float f, float f2) {
        if (this.startPoint == null || this.endPoint == null) {
            return;
        }
        // Points are moved in place, so holders of the objects returned by getPoints see the
        // change.
        PointF pointF = this.startPoint;
        pointF.x += f;
        PointF pointF2 = this.startPoint;
        pointF2.y += f2;
        PointF pointF3 = this.endPoint;
        pointF3.x += f;
        PointF pointF4 = this.endPoint;
        pointF4.y += f2;
        updatePath();
    }

    @Override
    public void applyScale(float f) {
        // Scaling is about the origin: (10,20) scaled by 2 becomes (20,40).
        super.applyScale(f);
        if (this.startPoint == null || this.endPoint == null) {
            return;
        }
        PointF pointF = this.startPoint;
        pointF.x *= f;
        PointF pointF2 = this.startPoint;
        pointF2.y *= f;
        PointF pointF3 = this.endPoint;
        pointF3.x *= f;
        PointF pointF4 = this.endPoint;
        pointF4.y *= f;
        updatePath();
    }

    @Override
    public List getPoints() {
        // Returns the live point objects, not copies. resizeToPoint finds the dragged one by
        // comparing values.
        ArrayList arrayList = new ArrayList(2);
        arrayList.add(this.startPoint);
        arrayList.add(this.endPoint);
        return arrayList;
    }

    @Override
    public void resizeToPoint(float f, float f2) {
        // PointF.equals compares coordinates, so startPoint wins when both points coincide. A
        // nearestPoint matching neither changes nothing.
        if (this.nearestPoint.equals(this.startPoint)) {
            this.startPoint.x = f;
            this.startPoint.y = f2;
        } else if (this.nearestPoint.equals(this.endPoint)) {
            this.endPoint.x = f;
            this.endPoint.y = f2;
        } else {
            return;
        }
        updatePath();
    }

    @Override
    public String getStyleString() {
        String format;
        StringBuffer stringBuffer = new StringBuffer();
        Locale locale = Locale.US;
        Object[] objArr = new Object[7];
        Integer stroke = getStroke();
        String str = "none";
        if (stroke != null) {
            format = String.format(Locale.US, "rgb(%d,%d,%d)", Integer.valueOf(Color.red(stroke.intValue())), Integer.valueOf(Color.green(stroke.intValue())), Integer.valueOf(Color.blue(stroke.intValue())));
        } else {
            format = "none";
        }
        if (getFill() != null) {
            str = String.format(Locale.US, "rgb(%d,%d,%d)", Integer.valueOf(Color.red(getFill().intValue())), Integer.valueOf(Color.green(getFill().intValue())), Integer.valueOf(Color.blue(getFill().intValue())));
        }
        objArr[0] = str;
        objArr[1] = format;
        // Locale.US keeps a dot as the decimal mark. Opacity 0..255 becomes 0..1 with six
        // decimals, so 128 gives 0.501961. Only the RGB channels of fill and stroke are written,
        // and null colours become none.
        objArr[2] = Double.valueOf((getOpacity().intValue() * 1.0d) / 255.0d);
        // The stroke width is truncated, so 2.7 gives 2. The same value is used as the miter
        // limit.
        objArr[3] = Integer.valueOf((int) getStrokeWidth());
        objArr[4] = "butt";
        objArr[5] = "miter";
        objArr[6] = Integer.valueOf((int) getStrokeWidth());
        stringBuffer.append(String.format(locale, "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"", objArr));
        return stringBuffer.toString();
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
