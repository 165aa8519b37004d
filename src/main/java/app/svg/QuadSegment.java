/*
 * Stores one quadratic Bezier command: control point (x1, y1) and end point (x2, y2), passed to
 * Path.quadTo in that order. The constructor takes the end point first.
 */
package app.svg;

import java.io.Serializable;

public class QuadSegment implements PathSegment, Serializable {
	private float x2;
	private float y2;

	private float x1;
	private float y1;

	private String text = null;

	public QuadSegment(float x2, float y2, float x1, float y1) {
		super();
		this.x2 = x2;
		this.y2 = y2;
		this.x1 = x1;
		this.y1 = y1;
	}

	@Override
	public SegmentType getType() {
		return SegmentType.curveToQuadratic;
	}

	@Override
	public String getText() {
		return text;
	}

	/**
	 * Writes the control point, then the end point, truncated to int: control (10.9, 20) and end
	 * (30, 40) give "Q10,20,30,40 ". The setters don't refresh it.
	 */
	public void buildText() {
		StringBuffer sb = new StringBuffer(400);
		sb.append("Q");
		sb.append((int) getX1());
		sb.append(",");
		sb.append((int) getY1());
		sb.append(",");
		sb.append((int) getX2());
		sb.append(",");
		sb.append((int) getY2());
		sb.append(" ");
		text = sb.toString();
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

	public void setX1(float x1) {
		this.x1 = x1;
	}

	public float getX1() {
		return x1;
	}

	public void setY1(float y1) {
		this.y1 = y1;
	}

	public float getY1() {
		return y1;
	}
}
