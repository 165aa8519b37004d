/*
 * Models an SVG circle by its centre and radius. updatePath turns these values into a clockwise
 * Android Path. draw fills that path and then strokes it, using paints built from the inherited
 * colour settings. Moving and scaling change the centre and radius and rebuild the path at once.
 * getTagBody writes the same values back out as a circle tag with whole-number coordinates.
 */
package app.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Locale;

import app.annotation.ToolType;

/**
 * getPoints is inherited, so no resize handles are drawn.
 */
public class CircleElement extends SvgElement {

    /**
     * The setters only store the value, so updatePath or refresh has to run before the outline and
     * cached bounds reflect the change.
     */
    private float cx;
    private float cy;
    private float r;

    @Override
    public Object clone() {
        return super.clone();
    }

    @Override
    public void copyFrom(SvgElement other) {
        super.copyFrom(other);
        CircleElement elem = (CircleElement)other;
        this.cx = elem.cx;
        this.cy = elem.cy;
        this.r  = elem.r;
    }

    public float getCx() {
        return cx;
    }

    public void setCx(float cx) {
        this.cx = cx;
    }

    public float getCy() {
        return cy;
    }

    public void setCy(float cy) {
        this.cy = cy;
    }

    public float getR() {
        return r;
    }

    public void setR(float r) {
        this.r = r;
    }

    @Override
    public String getTagBody() {
        // %.0f rounds each value to a whole number, so a centre x of 12.5 is written as 13.
        return String.format(Locale.US, "<circle cx=\"%.0f\" cy=\"%.0f\" r=\"%.0f\" ", cx, cy, r)
                + getStyleString() + " />";
    }

    @Override
    public String getStyleString() {
        return getPaintStyleString();
    }

    @Override
    public ElementType getType() {
        return ElementType.svgCircle;
    }

    @Override
    public void updatePath() {
        if (path == null) {
            path = new Path();
        }
        else {
            // rewind clears the old outline but keeps the same Path object, so the instance handed
            // to setPath stays the same.
            path.rewind();
        }

        // setPath then refreshes the cached bounds from the new outline.
        path.addCircle(getCx(), getCy(), getR(), Path.Direction.CW);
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

        if (path != null) {
            // Fill is drawn first so the stroke lies over its edge; either paint is null when that
            // colour does not resolve, and that layer is skipped.
            paint = createFillPaint();
            if (paint != null) {
                canvas.drawPath(path, paint);
            }
            paint = createStrokePaint();
            if (paint != null) {
                canvas.drawPath(path, paint);
            }
        }
    }

    @Override
    public void applyScale(float scale) {
        super.applyScale(scale);
        // The base call scales the stroke width; for scale 2, centre (10,20) with radius 5 becomes
        // (20,40) with radius 10.
        cx = scale * cx;
        cy = scale * cy;
        r = scale * r;
        updatePath();
    }

    @Override
    public void translate(float dx, float dy) {
        cx += dx;
        cy += dy;
        updatePath();
    }

    @Override
    public ToolType getKind() {
        return ToolType.None;
    }
}
