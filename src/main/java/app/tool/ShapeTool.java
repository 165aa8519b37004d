/*
 * Turns press, drag and release into one shape element, or moves or resizes an element given
 * through editElement. On a press, the handle hit test comes before the inside test, and a press
 * outside the element commits it. The creating, moving and resizing flags hold the gesture's mode
 * from press to release. While any flag is set, canMove is false, so BaseTool's scale and scroll
 * handlers keep the page still. Each touch asks for a full redraw, and only a release that ends a
 * new shape commits it.
 */
package app.tool;

import android.graphics.PointF;
import android.view.MotionEvent;

import app.annotation.ToolType;
import app.svg.ArrowLine;
import app.svg.EllipseElement;
import app.svg.HighlightElement;
import app.svg.RectShape;
import app.svg.SvgElement;
import app.svg.SvgLine;

/**
 * Draws a line, rectangle, ellipse, arrow or highlight by a drag, committed on release through the
 * draw callback. An element handed over for editing is moved by a drag inside it and resized by
 * its handle.
 */
public class ShapeTool extends BaseTool {
    private final ToolType type;
    private final PointF start = new PointF();
    private final PointF last = new PointF();
    /**
     * At most one of these is set during a gesture; all three are cleared on release and on reset.
     */
    private boolean creating, moving, resizing;

    public ShapeTool() {
        this(ToolType.None);
    }

    public ShapeTool(ToolType type) {
        this.type = type;
    }

    /** The page stays still while an element is drawn, moved or resized. */
    @Override
    public boolean canMove() {
        return !(creating || moving || resizing);
    }

    @Override
    public TouchResult onTouch(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        touchResult.consumed = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside the page rect is ignored, and consumed stays false as set above.
                if (!isInside(event)) {
                    break;
                }
                if (currentElement != null) {
                    // The handle is tested first, so a press on a handle that also lies inside the
                    // element resizes it rather than moving it.
                    resizing = currentElement.hitTestPoint(new PointF(x, y));
                    moving = !resizing && currentElement.contains(x, y);
                    if (!resizing && !moving) {
                        // A press outside the element commits it and may start a new one.
                        drawCallback.finishDrawing();
                    }
                }
                // Checked again after finishDrawing, so a new shape starts only if no element is
                // left to edit; with type None, createElement gives null and nothing is drawn.
                if (currentElement == null) {
                    currentElement = createElement();
                    if (currentElement != null) {
                        initElement(currentElement);
                        start.set(x, y);
                        creating = true;
                        shape(x, y);
                    }
                }
                trackPoint(last, event);
                // The press is consumed only when an element is being drawn or edited afterwards.
                touchResult.consumed = currentElement != null;
                requestFullRedraw();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (currentElement == null) {
                    break;
                }
                // Creating reshapes from the fixed start point. Moving shifts by the step since
                // the last point, and only moving updates last, so each step is counted once.
                if (creating) {
                    shape(x, y);
                } else if (resizing) {
                    currentElement.resizeToPoint(x, y);
                } else if (moving) {
                    currentElement.translateClamped(x - last.x, y - last.y);
                    trackPoint(last, event);
                }
                touchResult.consumed = true;
                requestFullRedraw();
                // Only a release that ends a new shape commits it. A moved or resized element
                // stays current until a later outside press commits it.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    boolean created = creating;
                    creating = moving = resizing = false;
                    if (created) {
                        drawCallback.finishDrawing();
                    }
                }
                break;
        }
        return touchResult;
    }

    private SvgElement createElement() {
        // Only the five shape types give an element; every other type gives null.
        switch (type) {
            case Line:
                return new SvgLine();
            case Rect:
                return new RectShape();
            case Ellipse:
                return new EllipseElement();
            case ArrowLine:
                return new ArrowLine();
            case Highlight:
                return new HighlightElement();
            default:
                return null;
        }
    }

    /** Stretches the element being drawn from the start point to (x, y). */
    private void shape(float x, float y) {
        if (currentElement instanceof SvgLine) {
            SvgLine line = (SvgLine) currentElement;
            line.setX1(start.x);
            line.setY1(start.y);
            line.setX2(x);
            line.setY2(y);
        } else if (currentElement instanceof RectShape) {
            RectShape rect = (RectShape) currentElement;
            // Min and abs keep the width and height non-negative for a drag in any direction. From
            // start (10, 20) to (4, 30), the rect gets x 4, y 20, width 6 and height 10.
            rect.setX(Math.min(start.x, x));
            rect.setY(Math.min(start.y, y));
            rect.setWidth(Math.abs(x - start.x));
            rect.setHeight(Math.abs(y - start.y));
        } else if (currentElement instanceof EllipseElement) {
            EllipseElement ellipse = (EllipseElement) currentElement;
            // The drag box is the ellipse's bounding box. From (0, 0) to (10, 6), the centre is
            // (5, 3) and the radii are 5 and 3.
            ellipse.setCx((start.x + x) / 2);
            ellipse.setCy((start.y + y) / 2);
            ellipse.setRx(Math.abs(x - start.x) / 2);
            ellipse.setRy(Math.abs(y - start.y) / 2);
        } else if (currentElement instanceof ArrowLine) {
            ((ArrowLine) currentElement).startPoint = new PointF(start.x, start.y);
            ((ArrowLine) currentElement).endPoint = new PointF(x, y);
        } else if (currentElement instanceof HighlightElement) {
            ((HighlightElement) currentElement).addPoint(x, y);
            // A highlight grows by one point per touch and returns before updatePath.
            return;
        }
        currentElement.updatePath();
    }

    @Override
    public void reset() {
        super.reset();
        // The gesture flags are cleared here so that canMove is true again after a reset.
        creating = moving = resizing = false;
        onReset();
    }

    /** Hook for subclasses, run at the end of reset. */
    protected void onReset() {
    }
}
