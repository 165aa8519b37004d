/*
 * A path segment that starts a new subpath at a stored point and caches its SVG move text.
 */
package app.svg;

import java.io.Serializable;


public class MoveSegment implements PathSegment, Serializable {
	private float x;
	private float y;
	private String path;

	public MoveSegment(float ax, float ay) {
		path = null;
		x = ax; y=ay;
	}


	@Override
	public String getText() {
		return path;
	}

	public void buildPath() {
		StringBuffer buffer = new StringBuffer(400);
       	// getText stays null until this runs; coordinates are truncated, so (12.7, 3.2) gives
       	// "M12,3 ".
       	buffer.append("M");
       	buffer.append((int)getX());
       	buffer.append(",");
       	buffer.append((int)getY());
       	buffer.append(" ");
		path = buffer.toString();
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

	@Override
	public SegmentType getType() {
		return SegmentType.moveTo;
	}
}
