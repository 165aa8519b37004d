/*
 * Straight-line drawing element kept as two end points, which are the only geometry it stores.
 * applyScale, translate and resizeToPoint each end with updatePath, which rebuilds the Android
 * Path that draw strokes; the plain setters do not. getTagBody writes the same points as an SVG
 * line tag with rounded coordinates, and getPoints returns them as the two handles used for
 * resizing.
 */
package app.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.annotation.ToolType;

/**
 * Line element
 */
public class SvgLine extends SvgElement {
	private float x1;
	private float y1;
	private float x2;
	private float y2;

	@Override
	public Object clone() {
		return super.clone();
	}

	/**
	 * Throws ClassCastException if toClone is not an SvgLine; the base copy runs first, then the
	 * four coordinates are copied.
	 */
	@Override
	public void copyFrom(SvgElement toClone) {
		super.copyFrom(toClone);
		x1 = ((SvgLine) toClone).x1;
		x2 = ((SvgLine) toClone).x2;
		y1 = ((SvgLine) toClone).y1;
		y2 = ((SvgLine) toClone).y2;
	}

	public float getX1() {
		return x1;
	}

	public void setX1(float x1) {
		this.x1 = x1;
	}

	public float getY1() {
		return y1;
	}

	public void setY1(float y1) {
		this.y1 = y1;
	}

	public float getX2() {
		return x2;
	}

	public void setX2(float x2) {
		this.x2 = x2;
	}

	public float getY2() {
		return y2;
	}

	public void setY2(float y2) {
		this.y2 = y2;
	}

	@Override
	public ElementType getType() {
		return ElementType.svgLine;
	}

	@Override
	public String getStyleString() {
		return getPaintStyleString();
	}

	/**
	 * XML text (no CDATA wrap)
	 */
	@Override
	public String getTagBody() {
		StringBuffer sb = new StringBuffer();

		sb.append("<line ");
		// %.0f rounds half up, so x1 = 10.6 is written as "11", unlike the truncation in
		// LineSegment.buildText.
		sb.append(String.format(Locale.US, "x1=\"%.0f\" y1=\"%.0f\" ", x1, y1));
		sb.append(String.format(Locale.US, "x2=\"%.0f\" y2=\"%.0f\" ", x2, y2));
		sb.append(getStyleString());
		sb.append(" />");

		return sb.toString();
	}

	@Override
	public void updatePath() {
		// Reuses the existing Path after rewind instead of allocating a new one on each change.
		if (path == null)
			path = new Path();
		else
			path.rewind();

		path.moveTo(getX1(), getY1());
		path.lineTo(getX2(), getY2());
		setPath(path);
	}

	/**
	 * Draws the line with the stroke paint.
	 */
	@Override
	public void draw(Canvas canvas) {
		if (!isRenderable())
			return;

		// Builds the path lazily on first draw if no transform has built it yet.
		if (path == null)
			updatePath();

		Paint strokePaint = createStrokePaint();
		if (strokePaint != null)
			canvas.drawPath(path, strokePaint);
	}

	@Override
	public void applyScale(float scaleFactor) {
		super.applyScale(scaleFactor);

		// Scales both end points about the origin: (3, 4)-(10, 4) with factor 2 becomes (6,
		// 8)-(20, 8).
		x1 *= scaleFactor;
		y1 *= scaleFactor;

		x2 *= scaleFactor;
		y2 *= scaleFactor;

		updatePath();
	}

	@Override
	public void translate(float dx, float dy) {
		x1 += dx;
		y1 += dy;

		x2 += dx;
		y2 += dy;

		updatePath();
	}

	@Override
	public List getPoints() {
		List result = new ArrayList();
		result.add(new PointF(x1, y1));
		result.add(new PointF(x2, y2));
		return result;
	}

	@Override
	public void resizeToPoint(float nx, float ny) {
		Log.d("SvgLineElement", "currentHandle: " + nearestPoint);
		Log.d("SvgLineElement", "current x1 = " + x1 + ", y1 = " + y1
				+ ", x2 = " + x2 + ", y2 = " + y2);
		Log.d("SvgLineElement", "moveHandle() called with: toX = [" + nx
				+ "], toY = [" + ny + "]");

		// Moves the end point that equals nearestPoint exactly; if it matches neither, no point
		// moves. nearestPoint then follows the new position, so later drags keep matching the same
		// end.
		if (nearestPoint.x == x1 && nearestPoint.y == y1) {
			x1 = nx;
			y1 = ny;
		} else if (nearestPoint.x == x2 && nearestPoint.y == y2) {
			x2 = nx;
			y2 = ny;
		}

		updatePath();
		nearestPoint.x = nx;
		nearestPoint.y = ny;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("uniqueId = ").append(getUniqueId()).append(" isHidden: ")
				.append(isHidden()).append(" Line: [").append(x1).append(", ")
				.append(y1).append("] -> [").append(x2).append(", ").append(y2)
				.append("]");
		return sb.toString();
	}

	@Override
	public ToolType getKind() {
		return ToolType.Line;
	}
}
