package app.tool;

/**
 * The tool of the types that draw nothing new: it moves and resizes an element handed to it.
 */
public class StubTool extends ShapeTool {

  @Override
  protected void onReset() {
    // nothing of its own to reset
  }

}
