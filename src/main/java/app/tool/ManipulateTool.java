/*
 * Moves, resizes and activates the selected element, choosing a path by DrawStyle's permission
 * mode on every touch. The move path checks a press in a fixed order. A hit on the element's
 * resize point starts a resize, a press inside it starts a drag, and a press elsewhere tries to
 * select another element. The release path acts only on release: it runs finishAction on the
 * element under the point, and what that does depends on the element's layer number. draw scales
 * the inner element's font to the view scale before rendering.
 */
package app.tool;

import app.annotation.DrawStyle;
import app.svg.CheckboxSign;
import app.svg.TextLabel;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.text.DateFormat;
import java.util.Date;

/**
 * Behavior depends on the DrawStyle permission mode. Values 1 and 4 move or resize the selection, 2
 * activates on release, and any other value makes onTouch return null.
 */
public class ManipulateTool extends BaseTool {
  public static int minSignWidth = 80;
  public static int minSignHeight = 40;

  /**
   * An x of -1 means no press has been tracked, and moves skip translation until one has.
   */
  private PointF downPoint = new PointF(-1f, -1f);

  private boolean dragging = false;
  /**
   * Set when a press lands on the resize hit point; while set, moves resize instead of committing.
   */
  private boolean tapPending = false;
  /**
   * Set once a drag step passes the threshold. A release outside the element commits it only if
   * this stayed false.
   */
  private boolean moved = false;
 
  private PointF lastPoint = new PointF();

  @Override
  public boolean canMove() {
    // Page moving is allowed only while nothing is selected.
    return currentElement == null;
  }

  private TouchResult handleMoveTouch(MotionEvent event) {
    // Only consumed is reset for each event; invalidate keeps its last value unless a branch below
    // sets it.
    touchResult.consumed = false;

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        moved = false;

        // Press somewhere else on the screen, select another item

        if (currentElement != null) {
          // The hit point is tested before the body, so a press on it resizes even though it is
          // also inside.
          if (currentElement.hitTestPoint(new PointF(event.getX(), event.getY()))) {
            tapPending = true;
            dragging = false;
            touchResult.consumed = true;
          }
          else if (currentElement.contains(event.getX(), event.getY())) {
            // Disable redraw every time the item moves
            currentElement.setHidden(true);
            dragging = true;
            tapPending = false;
            touchResult.invalidate = true;
            requestFullRedraw();

            trackPoint(downPoint, event);
            touchResult.consumed = true;

          }
          else {
            touchResult.consumed = true;

            if (selectCallback.selectElementAt(event.getX(), event.getY())) {
              touchResult.consumed = true;
              dragging = true;
              tapPending = false;
              touchResult.invalidate = true;
              trackPoint(downPoint, event);
              requestFullRedraw();
            }
            else {
              dragging = true;
              // An element on layer 90 stays put while the editor is open: the press neither drags
              // nor invalidates.
              if (currentElement.getLayer() == 90) {
                if (drawCallback.isEditorOpen()) {
                  dragging = false;
                  touchResult.invalidate = false;
                }
              }

              trackPoint(downPoint, event);
            }
          }
        }
        else {
          dragging = false;
          tapPending = false;
          touchResult.invalidate = false;

          // With nothing selected, a press that selects an element starts dragging it at once.
          selectCallback.selectElementAt(event.getX(), event.getY());
         

          if (currentElement != null) {
            touchResult.consumed = true;
            dragging = true;
            tapPending = false;
            touchResult.invalidate = true;
            trackPoint(downPoint, event);
            requestFullRedraw();
          }
          else {
            touchResult.consumed = false;
          }
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (dragging) {
          if (event.getPointerCount() == 1 && downPoint.x != -1f) {
            // The dead zone is 10 pixels on either axis. From (100,100), a move to (108,105) is
            // ignored and downPoint stays put. A later move to (112,105) shifts the element by
            // (12,5).
            if (currentElement != null && (Math.abs(event.getX() - downPoint.x) > 10 || Math.abs(event.getY() - downPoint.y) > 10)) {
              moved = true;
              currentElement.translateClamped(event.getX() - downPoint.x, event.getY() - downPoint.y);
              trackPoint(downPoint, event);
              touchResult.invalidate = false;
        
              requestFullRedraw();
            }
          }
        }

        // Resizing follows the finger only while the press that set tapPending lasts and the touch
        // stays inside.
        if (currentElement != null && tapPending && isInside(event)) {
          currentElement.resizeToPoint(event.getX(), event.getY());
          touchResult.invalidate = false;
          requestFullRedraw();
        }
        break;
      case MotionEvent.ACTION_UP:
        if (tapPending) {
          tapPending = false;
          touchResult.invalidate = true;
        }
        else {
          if (currentElement != null) {
            // A release outside the element's bounds commits it, unless a drag step moved it.
            if (!currentElement.getBounds().contains(event.getX(), event.getY())) {
              if (!moved) {
                drawCallback.finishDrawing();
              }
            }
          }

          // A selection is made only when no drag was started. Any press that left an element
          // current also set dragging.
          if (isInside(event) && !dragging) {
            lastPoint.x = event.getX();
            lastPoint.y = event.getY();
            selectCallback.selectElementAt(event.getX(), event.getY());
          }

       

          if (currentElement != null) {
            touchResult.invalidate = true;
          }
        }

        break;
    }
    return touchResult;
  }

  private TouchResult handleUpTouch(MotionEvent event) {
    // Every event is reported as consumed; only a release does anything.
    touchResult.consumed = true;
    if (event.getAction() == MotionEvent.ACTION_UP) {
      if (currentElement != null && currentElement.containInBounds(new PointF(event.getX(), event.getY()))) {
        // A layer 100 element is acted on and then selected again at the point. Groups inside
        // their bounds get no action.
        if (currentElement.getLayer() == 100) {

          finishAction();

          selectCallback.selectElementAt(event.getX(), event.getY());
          touchResult.invalidate = true;
        }
        else if (!currentElement.isGroup()) {

          finishAction();
       
        }
      }
      else {
        if (selectCallback.selectElementAt(event.getX(), event.getY()) && currentElement != null) {

          // The layer is read before finishAction, because that call goes into drawCallback and
          // selectCallback, and currentElement may differ afterwards.
          int layer = currentElement.getLayer();

          
          finishAction();

    
          if (layer != 90) {
            selectCallback.selectElementAt(event.getX(), event.getY());
            touchResult.invalidate = true;


          }
          else {
            touchResult.invalidate = false;
          }
        }
        else {
          // A release that neither lands in the current element nor selects one commits the
          // drawing.
          drawCallback.finishDrawing();
        }

      }

    }

    return touchResult;
  }

  /**
   * Requires a non-null currentElement. Layers 80 and 100 cast it to TextLabel and CheckboxSign,
   * so an element of another type there throws ClassCastException.
   */
  private void finishAction() {
    int layer = currentElement.getLayer();

    switch (layer) {
    case 80:
      // The date label gets today's date and is committed.
      TextLabel label = (TextLabel) currentElement;
      // Uses the default locale's default date style.
      label.setText(DateFormat.getDateInstance().format(new Date()));
      drawCallback.finishDrawing();
      requestFullRedraw();
      selectCallback.refreshSelection();
      return;

    case 100:
      // Toggle the checkbox
      ((CheckboxSign) currentElement).setChecked(!((CheckboxSign) currentElement).isChecked());
      drawCallback.finishDrawing();
      requestFullRedraw();
      selectCallback.refreshSelection();
      return;
    case 90:
      drawCallback.editCurrentElement();
      selectCallback.refreshSelection();
      return;
    case 70:
    // Layers 70 and 60 do nothing, not even a selection refresh.
    case 60:
      return;
    default:
      selectCallback.refreshSelection();
      return;
    }
  }

  private boolean isEraseMode() {
    return DrawStyle.getInstance().getPermissionMode() == 4;
  }

  @Override
  public TouchResult onTouch(MotionEvent event) {
    if (DrawStyle.getInstance().getPermissionMode() == 1 || isEraseMode()) {
      return handleMoveTouch(event);
    }
    else if (DrawStyle.getInstance().getPermissionMode() == 2) {
      return handleUpTouch(event);
    }

    // For any other mode the caller receives null, not a TouchResult.
    return null;
  }

  @Override
  public void draw(Canvas c) {
    if (currentElement != null) {

      if (currentElement.getInnerElement() != null) {
        // At a view scale of 2 the inner font becomes 24.
        currentElement.getInnerElement().setFontSize(drawCallback.getScale() * 12.0f);
      }
      currentElement.render(c);
     

    }
  }
}
