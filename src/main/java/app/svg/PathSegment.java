/*
 * Common interface for path commands: a type tag plus optional text.
 */
package app.svg;

public interface PathSegment {
	public enum SegmentType {
		moveTo, lineTo, curveToCubic, curveToQuadratic, arcTo, close
	}

	public SegmentType getType();

	public String getText();
}
