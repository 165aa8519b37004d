/*
 * Models an SVG ellipse by its centre and two radii, and lets the user resize it by dragging one
 * of the four corners of its bounding box. getPoints supplies those corners. The inherited
 * hitTestPoint stores the touched one in nearestPoint. resizeToPoint then moves that corner while
 * the opposite corner stays fixed. Every change to the geometry rebuilds the Path through
 * updatePath; draw fills and strokes that path, and getTagBody writes the same values as an
 * ellipse tag.
 */
package app.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.annotation.ToolType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EllipseElement extends SvgElement {
    private float cx;
    private float cy;
    private float rx;
    private float ry;

    @Override
    public Object clone() {
        return super.clone();
    }

    @Override
    public void copyFrom(SvgElement other) {
        super.copyFrom(other);
        EllipseElement elem = (EllipseElement)other;
        this.cx = elem.cx;
        this.cy = elem.cy ;
        this.rx = elem.rx;
        this.ry = elem.ry ;
    }

    public float getCx(){
        return cx;
    }

    public void setCx(float cx){
        this.cx = cx;
    }

    public float getCy(){
        return cy;
    }

    public void setCy(float cy){
        this.cy = cy;
    }

    public float getRx(){
        return rx;
    }

    public void setRx(float rx){
        this.rx = rx;
    }

    public float getRy(){
        return ry;
    }

    public void setRy(float ry){
        this.ry = ry;
    }

    @Override
    public String getTagBody() {
        StringBuffer result = new StringBuffer();

        result.append("<ellipse ");
        // %.0f rounds to whole numbers, e.g. cx 49.6 and cy 10.2 are written as cx="50" cy="10".
        result.append(String.format(Locale.US, "cx=\"%.0f\" cy=\"%.0f\" ", cx, cy));
        result.append(String.format(Locale.US, "rx=\"%.0f\" ry=\"%.0f\" ", rx, ry));
        result.append(getStyleString());
        result.append(" />");

        return result.toString();
    }

    @Override
    public ElementType getType() {
        return ElementType.svgEllipse;
    }

    @Override
    public String getStyleString() {
        return getPaintStyleString();
    }

    @Override
    public void updatePath() {
        if (path == null) {
            path = new Path();
        }
        else {
            path.rewind();
        }

        // The oval is inscribed in the box cx±rx by cy±ry; cx 50 with rx 20 gives left 30 and
        // right 70.
        RectF bounds = new RectF();
        bounds.top = getCy() - getRy();
        bounds.bottom = getCy() + getRy();
        bounds.left = getCx() - getRx();
        bounds.right = getCx() + getRx();
        path.addOval(bounds, Path.Direction.CCW);
        setPath(path);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint;

        if (!isRenderable()) {
            return;
        }

        if (path == null) {
            updatePath();
        }

        paint = createFillPaint();
        if (paint != null) {
            canvas.drawPath(path, paint);
        }
        paint = createStrokePaint();
        if (paint != null) {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void applyScale(float scale) {
        super.applyScale(scale);
        cx = scale * cx;
        cy = scale * cy;
        rx = scale * rx;
        ry = scale * ry;
        updatePath();
    }

    @Override
    public void translate(float dx, float dy) {
        cx += dx;
        cy += dy;
        updatePath();
    }

    @Override
    public List getPoints() {
        // Corners come in the order top-left, bottom-left, bottom-right, top-right, as new PointF
        // objects on every call, so resizeToPoint can recognise the touched corner only by its
        // coordinates.
        List list = new ArrayList(4);
        list.add(new PointF(cx - rx, cy - ry));
        list.add(new PointF(cx - rx, cy + ry));
        list.add(new PointF(cx + rx, cy + ry));
        list.add(new PointF(cx + rx, cy - ry));
        return list;
    }

    @Override
    public void resizeToPoint(float newX, float newY) {
        // These are the current box edges. nearestPoint is compared against them with exact float
        // equality, so it must come from a prior hitTestPoint; if it matches no corner, only the
        // path is rebuilt.
        float l = cx - rx;
        float t = cy - ry;
        float r = cx + rx;
        float b = cy + ry;

        if (nearestPoint.x == l && nearestPoint.y == t) {
            // The dragged corner and the fixed opposite corner define the new box. With cx 50, cy
            // 50, rx 20, ry 10 and the top-left corner dragged to (20,30), the centre becomes
            // (45,45) and the radii 25 and 15.
            cx = (newX + r) / 2.0f;
            cy = (newY + b) / 2.0f;
            // abs keeps the radii non-negative when the drag crosses past the opposite corner.
            rx = Math.abs((newX - r) / 2.0f);
            ry = Math.abs((newY - b) / 2.0f);
            // nearestPoint is moved onto the new corner so that the next drag step still matches
            // it exactly.
            nearestPoint.x = cx - rx;
            nearestPoint.y = cy - ry;
        }
        else if (nearestPoint.x == l && nearestPoint.y == b) {
            cx = (newX + r) / 2.0f;
            cy = (newY + t) / 2.0f;
            rx = Math.abs((newX - r) / 2.0f);
            ry = Math.abs((newY - t) / 2.0f);
            nearestPoint.x = cx - rx;
            nearestPoint.y = cy + ry;
        }
        else if (nearestPoint.x == r && nearestPoint.y == b) {
            cx = (newX + l) / 2.0f;
            cy = (newY + t) / 2.0f;
            rx = Math.abs((newX - l) / 2.0f);
            ry = Math.abs((newY - t) / 2.0f);
            nearestPoint.x = cx + rx;
            nearestPoint.y = cy + ry;
        }
        else if (nearestPoint.x == r && nearestPoint.y == t) {
            cx = (newX + l) / 2.0f;
            cy = (newY + b) / 2.0f;
            rx = Math.abs((newX - l) / 2.0f);
            ry = Math.abs((newY - b) / 2.0f);
            nearestPoint.x = cx + rx;
            nearestPoint.y = cy - ry;
        }
        updatePath();
    }

    @Override
    public ToolType getKind() {
        return ToolType.Ellipse;
    }
}
