/*
 * Returns a new tool for each call, never null for a non-null type; a null type throws
 * NullPointerException at the switch. The five shape types share ShapeTool, which is given the
 * type. The eraser is built inline on BaseTool, and unlisted types get a StubTool.
 */
package app.tool;

import android.view.MotionEvent;

import app.annotation.ToolType;

/**
 * Makes the tool for a tool type; never null.
 */
public abstract class ToolFactory {
    public static Tool create(ToolType type) {
        switch (type) {
            case Select:
                return new SelectionTool();
            case Text:
                return new CreateTool();
            case Sign:
                return new ManipulateTool();
            case Line:
            case Rect:
            case Ellipse:
            case ArrowLine:
            case Highlight:
                return new ShapeTool(type);
            case Eraser:
                return new BaseTool() {
                    /** The page stays still while erasing. */
                    @Override
                    public boolean canMove() {
                        // With canMove false, BaseTool's handleScale and handleScroll return true,
                        // so gestures do not pan or zoom the page.
                        return false;
                    }

                    /** Erases the element under each touch point. */
                    @Override
                    public TouchResult onTouch(MotionEvent event) {
                        int action = event.getAction();
                        // Consumed is decided on every action by the page rect. Only press and
                        // move erase, so a release erases nothing.
                        touchResult.consumed = isInside(event);
                        if (touchResult.consumed && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
                            movableCallback.eraseElementAt(event.getX(), event.getY());
                        }
                        return touchResult;
                    }
                };
            default:
                return new StubTool();
        }
    }
}
