/*
 * Stores one cubic Bezier command: end point (x3, y3) and two control points (x1, y1) and (x2,
 * y2). The constructor takes the end point first, but SvgPath passes them to Path.cubicTo as x1,
 * y1, x2, y2, x3, y3.
 */
package app.svg;

import java.io.Serializable;

public class CubicSegment implements PathSegment, Serializable {
	private float x3;
	private float y3;

	private float x1;
	private float y1;

	private float x2;
	private float y2;

	/**
	 * Stays null here, so SvgPath.buildPathData writes a C command from the six coordinates.
	 */
	private String text = null;

	public CubicSegment(float x3, float y3, float x1, float y1, float x2,
			float y2) {
		super();
		this.x3 = x3;
		this.y3 = y3;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	@Override
	public SegmentType getType() {
		return SegmentType.curveToCubic;
	}

	@Override
	public String getText() {
		return text;
	}

	public float getX3() {
		return x3;
	}

	public void setX3(float x3) {
		this.x3 = x3;
	}

	public float getY3() {
		return y3;
	}

	public void setY3(float y3) {
		this.y3 = y3;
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
}
