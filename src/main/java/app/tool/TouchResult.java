/*
 * Mutable flags a tool fills in to report its handling of a touch.
 */
package app.tool;

import android.graphics.Rect;

public class TouchResult {
  public boolean consumed;
  public boolean cancelled;
  public boolean invalidate = false;

 
  public Rect dirtyRect = null;

}
