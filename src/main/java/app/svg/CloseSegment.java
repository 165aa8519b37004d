/*
 * Path segment that ends the current subpath, with fixed text "Z".
 */
package app.svg;

public class CloseSegment implements PathSegment {

	@Override
	public SegmentType getType() {
		return SegmentType.close;
	}

	@Override
	public String getText() {
		return "Z";
	}
}
