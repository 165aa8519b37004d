/*
 * Base for tools whose isEnabled reports true in every case.
 */
package app.tool;

public abstract class AlwaysEnabledTool extends BaseTool {


  @Override
  public boolean isEnabled() {
    return true;
  }


}
