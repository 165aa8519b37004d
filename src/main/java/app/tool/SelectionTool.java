/*
 * Works in two phases, switched by the inherited enabled flag. While enabled, touches drag out a
 * rectangle. On release, a small rectangle selects the element at the point and a larger one
 * selects the elements inside it. When something is picked, it is hidden and enabled goes false.
 * While disabled, touches resize or move the single element, or translate the group. A copy is
 * taken on press, and an undo action is pushed on release. A press that hits nothing commits,
 * clears the selection and begins a new rectangle in that same event.
 */
package app.tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.svg.SvgElement;
import undo.UndoRedoManager;
import undo.UndoableAction;

import java.util.ArrayList;
import java.util.List;

public class SelectionTool extends AlwaysEnabledTool {
  /**
   * Set by a press on the element's hit point; while set, moves resize instead of translate.
   */
  private boolean movingItem = false;

  /**
   * -1 marks that no drag is under way; anchorY is meaningful only when anchorX is not -1.
   */
  private float anchorX = -1f;
  private float anchorY;
  private float currentX;
  private float currentY;

  private List selectedItems = new ArrayList();
  /**
   * Copies of the group taken at the press, which become the start state of the undo action.
   */
  private List selectedSnapshots = new ArrayList();

  private Paint selectionPaint;

  private RectF selectionRect = new RectF();

  /**
   * Null whenever no group is selected; rebuilt from the items on each draw.
   */
  private RectF selectionBounds;

  /**
   * The rectangle is painted only while this is set and it passes the size threshold.
   */
  private boolean selecting;

  public SelectionTool() {
    selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    selecting = false;

    selectionPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    selectionPaint.setStrokeWidth(5);

    selectionPaint.setColor(Color.BLUE);
    // One translucent blue paint serves both the drag rectangle and the group bounds.
    selectionPaint.setAlpha(64);

  }

  @Override
  public boolean canMove() {
    return true;
  }

  @Override
  public boolean containsPoint(float x, float y) {
    // The tool claims every point on the page.
    return true;
  }

  /**
   * While a press on the selection moves or resizes it, the drag is the tool's and the page stays.
   */
  @Override
  public boolean handleScroll(float distanceX, float distanceY) {
    return movingItem || anchorX != -1f;
  }

  @Override
  public void draw(Canvas c) {

    if (selecting && isLargeEnough()) {
      c.drawRect(selectionRect, selectionPaint);
    }

    if (currentElement != null) {
      currentElement.render(c);
    }

    if (selectedItems != null && selectedItems.size() > 0) {
      // Bounds are rebuilt on each draw, so they follow the items as they move.
      updateSelectionBounds();

      for (SvgElement e : (List<SvgElement>) selectedItems) {
        e.render(c);
      }

      c.drawRect(selectionBounds, selectionPaint);
    }
  }

  private void handleItemTouch(MotionEvent event) {
    touchResult.cancelled = false;
    touchResult.consumed = false;

    switch (event.getAction()) {

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_MOVE:

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
          // Moves clear invalidate and rely on requestFullRedraw; a release sets it again below.
          touchResult.invalidate = false;
        }

        if (currentElement != null) {
          // A resize takes precedence over translation.
          if (movingItem && isInside(event)) {
           
            currentElement.resizeToPoint(event.getX(), event.getY());
            requestFullRedraw();
          }
          else if (isInside(event) && anchorX != -1f) {
            currentX = event.getX();
            currentY = event.getY();


            // The anchor is moved to the new point, so shifts are incremental: with the anchor at
            // (50,50), a move to (60,55) shifts by (10,5).
            currentElement.translateClamped(currentX - anchorX, currentY - anchorY);            

            anchorX = currentX;
            anchorY = currentY;

            requestFullRedraw();
          }

          if (event.getAction() == MotionEvent.ACTION_UP) {
            touchResult.invalidate = true;
            movingItem = false;
            anchorX = -1f;
            touchResult.consumed = true;

            // A release records history even when nothing moved.
            pushHistory();
          }
        }
        else if (selectedItems != null && selectedItems.size() > 0 ) {
    
          if (isInside(event)) {
            currentX = event.getX();
            currentY = event.getY();

            for (SvgElement e : (List<SvgElement>) selectedItems) {
              e.translateClamped(currentX - anchorX, currentY - anchorY);
            }

            anchorX = currentX;
            anchorY = currentY;

            requestFullRedraw();
          }

          if (event.getAction() == MotionEvent.ACTION_UP) {
            touchResult.invalidate = true;
            touchResult.consumed = true;
            anchorX = -1f;
            pushHistory();
          }
        }

        break;

      case MotionEvent.ACTION_DOWN:

     
        // For a single element, the hit point is tested before the body, as in the move branch
        // above.
        if (currentElement != null) {
          if (currentElement.hitTestPoint(new PointF(event.getX(), event.getY()))) {
            movingItem = true;
            touchResult.consumed = true;
            snapshotItems();
          }
          else if (currentElement.contains(event.getX(), event.getY())) {
            anchorX = event.getX();
            anchorY = event.getY();

            snapshotItems();
            
            touchResult.consumed = true;

          }
        }
        else if (selectedItems != null && selectedItems.size() > 0) {

          if (selectionBounds.contains(event.getX(), event.getY())) {
            touchResult.consumed = true;
            anchorX = event.getX();
            anchorY = event.getY();

          
            snapshotItems();
          }
        }

        // Break out and capture this event as a selection event
        if (!touchResult.consumed) {

          // No press target: the old selection is committed, every selection field is cleared, and
          // the same event opens a new rectangle.
          anchorX = -1f;
          
          if (currentElement != null) {
            drawCallback.finishDrawing();
           
          }
          else  if (selectedItems != null && selectedItems.size() > 0) {
            drawCallback.finishDrawing();
          }

          currentElement = null;
          previousElement = null;

          selectedItems.clear();
          selectedSnapshots.clear();
          selectionRect = new RectF();

          selectionBounds = null;

          // Hands the down event on, so the new rectangle starts at this press.
          handleSelectionTouch(event);
        }

        break;

    }
  }

  private void pushHistory() {
    // Records only while the manager's enabled field is false.
    if (UndoRedoManager.getInstance().enabled == false) {
      if (currentElement != null) {
        // The before state comes from previousElement, which snapshotItems set at the press.
        UndoRedoManager.getInstance().pushUndo(new UndoableAction(layer, 2, previousElement.copy(), currentElement.copy()));
      }
      else if (selectedItems != null && selectedItems.size() > 0) {

        // Both sides are copied again, so the action holds objects separate from the live lists.
        List startElements = new ArrayList(selectedSnapshots.size());
        List finishElements = new ArrayList(selectedItems.size());

        for (SvgElement e : (List<SvgElement>) selectedSnapshots) {
          startElements.add(e.copy());
        }

        for (SvgElement e : (List<SvgElement>) selectedItems) {
          finishElements.add(e.copy());
        }

        UndoableAction action = new UndoableAction(layer, 2, startElements, finishElements);

        UndoRedoManager.getInstance().pushUndo(action);
      }
    }
  }

  private void snapshotItems() {
 
    if (currentElement != null) {
      // This copy becomes the before state for the undo action.
      previousElement = currentElement.copy();
    }
    if (selectedItems != null && selectedItems.size() > 0) {
      // Copy the list

      selectedSnapshots.clear();

      for (SvgElement e : (List<SvgElement>) selectedItems) {
        selectedSnapshots.add(e.copy());
      }
    }

  }

  private void handleSelectionTouch(MotionEvent event) {
    touchResult.cancelled = false;
    touchResult.invalidate = false;
    // Each event in this phase refreshes previousElement from the current element.
    previousElement = null;
    if (currentElement != null) {
      previousElement = currentElement.copy();
    }

    switch (event.getAction()) {
      case MotionEvent.ACTION_MOVE:
        // If the drag goes up or left, right and bottom fall below left and top until the release
        // sorts the rectangle.
        selectionRect.right = event.getX();
        selectionRect.bottom = event.getY();
        if (isLargeEnough()) {
          selecting = true;
          requestFullRedraw();
        }
        break;
      case MotionEvent.ACTION_UP:
        selecting = false;

        // A drag of 20 pixels or less counts as a tap and selects by point.
        if (!isLargeEnough()) {
          selectCallback.selectElementAt(event.getX(), event.getY());

          if (currentElement != null) {
            touchResult.consumed = true;
          }

          touchResult.invalidate = true;
         
          if (currentElement != null) {
            selectedItems.clear();
            selectedSnapshots.clear();
            selectionRect = new RectF();
            selectionBounds = null;

            touchResult.consumed = true;
            currentElement.setHidden(true);
            // Turning enabled off sends the following touches to handleItemTouch.
            enabled = false;
            requestFullRedraw();
          }
        }
        else {
          // Sorting puts left and top first again after a drag up or to the left.
          selectionRect.sort();
          selectCallback.selectElementsInRect(selectionRect);

      
          // If nothing was selected, the tool stays in the rectangle phase.
          if (selectedItems != null && selectedItems.size() > 0) {
            previousElement = null;
    
            currentElement = null;
            updateSelectionBounds();
            touchResult.invalidate = true;
            for (SvgElement item : (List<SvgElement>) selectedItems) {
              item.setHidden(true);
            }
            enabled = false;
            requestFullRedraw();
          }
        }

        break;
      case MotionEvent.ACTION_DOWN:
        selectionRect.left = event.getX();
        selectionRect.top = event.getY();
        // The rectangle starts empty at the press, so a tap is never taken for a drag.
        selectionRect.right = event.getX();
        selectionRect.bottom = event.getY();
        break;
    }
  }

  @Override
  public void reset() {
    super.reset();
    selectionBounds = null;
    selectedItems.clear();
    selectedSnapshots.clear();
    selectionRect = new RectF();
  }

  @Override
  public TouchResult onTouch(MotionEvent event) {
    // The enabled flag picks the phase.
    if (enabled) {
      handleSelectionTouch(event);
    }
    else {
      handleItemTouch(event);
    }

    return touchResult;
  }

  /**
   * The threshold is 20 pixels on either axis, in either direction. A 25x5 drag counts; a 15x15
   * drag does not.
   */
  private boolean isLargeEnough() {
    return Math.abs(selectionRect.width()) > 20 || Math.abs(selectionRect.height()) > 20;
  }

  private void updateSelectionBounds() {
 
    if (selectedItems != null && selectedItems.size() > 0) {
      boolean first = true;
      for (SvgElement element : (List<SvgElement>) selectedItems) {
        if (first) {
          // Starts from the first item's bounds and unions the others. Items at (0,0,10,10) and
          // (20,5,30,15) give (0,0,30,15).
          selectionBounds = element.getBounds();
          first = false;
        }
        else {
          selectionBounds.union(element.getBounds());
        }
      }
    }
  }

  @Override
  public boolean intersectsRect(float top, float left, float bottom, float right) {
 
    // The arguments are ignored: the answer is true whenever anything is selected.
    if (currentElement != null || (selectedItems != null && selectedItems.size() > 0)) {
      return true;
    }
    else {
      return false;
    }

  }

  public List getSelectedItems() {
 
    return selectedItems;
  }

  public void setSelectedItems(List selectedItems) {
    // Keeps the caller's list itself, so the clear calls in this class empty that same list.
    this.selectedItems =selectedItems;
  }
}
