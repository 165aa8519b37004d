/*
 * Abstract base for drawable elements. It keeps per-element flags: lock, z-order, selection,
 * visibility, dirty state, index and undo kind. Bounds are left to subclasses, and it gives
 * default answers for editing, hit testing and selection that subclasses can override.
 */
package app.svg;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import app.annotation.Handle;
import lombok.SneakyThrows;

/**
 * 图形元素基类
 *
 */
public abstract class Shape implements Cloneable {
    @Override
    @SneakyThrows
    public Object clone() {
        return super.clone();
    }

    public enum UndoType {
        kUndoTypeNone,
        kUndoTypeAdded,
        kUndoTypeRemoved,
        kUndoTypeUpdate
    }

    private boolean locked = false;
    private int zOrder = 0;
    private boolean selected = false;
    private boolean visible = false;
    private boolean dirty = false;
    private boolean modified = false;
    private int index;
    private UndoType undoType;

    /**
     * Copies every flag except modified, which keeps this object's own value. lhs must be
     * non-null.
     */
    public void copyFrom(Shape lhs) {
        locked = lhs.locked;
        zOrder = lhs.zOrder;
        selected = lhs.selected;
        visible = lhs.visible;
        dirty = lhs.dirty;
        undoType = lhs.undoType;
        index = lhs.index;
    }

    public abstract RectF getBounds();

    /**
     * A null point gives false; otherwise the subclass bounds decide the hit.
     */
    public boolean containInBounds(PointF point) {
        return null != point && getBounds().contains(point.x, point.y);
    }

    public boolean isEditable() {
        return false;
    }

    public boolean selectWithin(ArrayList<String> graphicIds, ArrayList<String> fieldIds) {
        return false;
    }

    public Handle getHandle() { return null; }

    /**
     * Return the selection state of the element
     *
     * @return True if the element is selected
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
