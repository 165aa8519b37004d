/*
 * A PolyPathShape reported as the Highlight tool, created with opacity 127.
 */
package app.svg;

import app.annotation.ToolType;

public class HighlightElement extends PolyPathShape {
	public HighlightElement() {
		setOpacity(127);
	}

	@Override
	public ToolType getKind() {
		return ToolType.Highlight;
	}
}
