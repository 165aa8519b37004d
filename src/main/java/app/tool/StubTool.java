package app.tool;

/**
 * Adds nothing to ShapeTool except its own onReset.
 */
public class StubTool extends ShapeTool {

  @Override
  protected void onReset() {
    throw null;
  }

}
