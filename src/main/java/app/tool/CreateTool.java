/*
 * Places and edits text areas by touch. A release that does not start editing first asks
 * selectCallback for the element under the point. If none is current afterwards, a new TextArea is
 * initialised, given any textTagData, placed at the release point and passed to the text editor. A
 * press inside the current area's bounds switches to editing, where moves drag the area. A press
 * outside those bounds commits it through finishDrawing. draw adds the edit frame while editing.
 */
package app.tool;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import app.svg.TextArea;

public class CreateTool extends BaseTool {

  /**
   * Set by a press inside the area or by a release on an existing element; cleared by a press
   * outside or by reset.
   */
  private boolean editing = false;



  /**
   * Holds the previous handled touch, so each move shifts the area by the step since then rather
   * than from the press.
   */
  private PointF lastPoint = new PointF();

  @Override
  public TouchResult onTouch(MotionEvent event) {

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (isInside(event)) {
          trackPoint(lastPoint, event);
          if (currentElement != null) {
            // Assumes the current element is a TextArea; the cast fails for any other type.
            if (((TextArea) currentElement).getBounds().contains(event.getX(), event.getY())) {
              editing = true;
              touchResult.invalidate = true;
              requestFullRedraw();
            }
            else {
          
              drawCallback.finishDrawing();
              editing = false;
            }
          }
          else {
            touchResult.invalidate = false;
          }
        }
        else {
          editing = false;
          touchResult.invalidate = false;
        }

        break;

      case MotionEvent.ACTION_MOVE:

        if (isInside(event)) {
          if (editing && currentElement != null) {
            ((TextArea) currentElement).translateClamped(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
            touchResult.invalidate = false;
            requestFullRedraw();
            // Tracking after the shift keeps steps incremental: moves to x 100, 110 and 125 shift
            // by 10, then by 15.
            trackPoint(lastPoint, event);
          }
        }

        break;

      case MotionEvent.ACTION_UP:


        if (isInside(event)) {


          if (!editing) {
            // The null test below depends on what this lookup leaves in currentElement.
            selectCallback.selectElementAt(event.getX(), event.getY());

     

            if (currentElement == null) {
              // Create a new element and hand off

              currentElement = new TextArea();
              // Initialisation runs before the tag data and origin are applied, so those two
              // settings override it.
              initElement(currentElement);
              if (textTagData != null) {
                ((TextArea) currentElement).applyTextTagData(textTagData);
              }

              ((TextArea) currentElement).setOriginX(event.getX());
              ((TextArea) currentElement).setOriginY(event.getY());
              touchResult.invalidate = false;

              movableCallback.openTextEditor((TextArea) currentElement);
            }
            else  {
              // Existing text - Set into edit mode
              editing = true;
              requestFullRedraw();
            }
          }
        }
        // Whichever branch ran, a release in edit mode asks for invalidation.
        if (editing) {
          touchResult.invalidate = true;
        }
        break;

    }

    return touchResult;
  }


  @Override
  public void draw(Canvas c) {
    if (currentElement != null) {
      if (editing) {
        ((TextArea) currentElement).drawEditFrame(c);
      }
      ((TextArea) currentElement).drawBackground(c);
    }
  }

  @Override
  public void reset() {
    super.reset();
    editing = false;
  }

}
