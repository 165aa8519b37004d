/*
 * Stores one straight-line command to (x, y) plus optional cached text, which
 * SvgPath.buildPathData prefers over the coordinates.
 */
package app.svg;

import java.io.Serializable;

public class LineSegment implements PathSegment, Serializable {
	private float x;
	private float y;

	private String text = null;

	public LineSegment(float x, float y) {
		super();
		this.x = x;
		this.y = y;
	}

	@Override
	public SegmentType getType() {
		return SegmentType.lineTo;
	}

	@Override
	public String getText() {
		return text;
	}

	/**
	 * Casts truncate toward zero: (12.7, -3.2) gives "L12,-3 "; the setters leave this text stale,
	 * so rebuild it after moving the point.
	 */
	public void buildText() {
		StringBuffer sb = new StringBuffer(400);
		sb.append("L");
		sb.append((int) getX());
		sb.append(",");
		sb.append((int) getY());
		sb.append(" ");
		text = sb.toString();
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
