/*
 * Stores one arc command of a path: end point, two radii, rotation and the large-arc and sweep
 * flags. Only the end point has setters, so SvgPath's translate and applyScale move just that
 * point.
 */
package app.svg;

import java.io.Serializable;

public class ArcSegment implements PathSegment, Serializable {
	private float x;
	private float y;

	private float radiusX;
	private float radiusY;
	private float rotation;
	private boolean largeArc;
	private boolean sweep;
	/**
	 * Nothing here assigns this, so getText returns null and SvgPath.buildPathData formats the
	 * segment from its end point.
	 */
	private String text = null;

	public ArcSegment(float x, float y, float radiusX, float radiusY,
			float rotation, boolean largeArc, boolean sweep) {
		super();
		this.x = x;
		this.y = y;
		this.radiusX = radiusX;
		this.radiusY = radiusY;
		this.rotation = rotation;
		this.largeArc = largeArc;
		this.sweep = sweep;
	}

	@Override
	public SegmentType getType() {
		return SegmentType.arcTo;
	}

	@Override
	public String getText() {
		return text;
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

	public float getRadiusX() {
		return radiusX;
	}

	public float getRadiusY() {
		return radiusY;
	}

	public float getRotation() {
		return rotation;
	}

	public boolean isLargeArc() {
		return largeArc;
	}

	public boolean isSweep() {
		return sweep;
	}
}
