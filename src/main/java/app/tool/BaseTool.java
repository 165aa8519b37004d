package app.tool;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.belrazo.binder.ui.page.PageControl;

import app.annotation.TextTagData;
import app.callback.DrawCallback;
import app.callback.MovableCallback;
import app.callback.SelectCallback;
import app.svg.SvgElement;
import app.svg.TextArea;
import undo.Layer;

/**
 * The state and helpers the tools share. A tool edits currentElement (a view-coordinate copy);
 * previousElement is its state before the gesture. touchResult is the one TouchResult every onTouch
 * returns.
 */
public abstract class BaseTool implements Tool {
    protected SvgElement currentElement;
    protected SvgElement previousElement;
    protected final TouchResult touchResult = new TouchResult();
    protected DrawCallback drawCallback;
    protected SelectCallback selectCallback;
    protected MovableCallback movableCallback;
    /** Selection mode of the select tool; true at start and after reset. */
    protected boolean enabled = true;
    protected TextTagData textTagData;
    /** The layer undo steps are recorded on. */
    protected Layer layer;
    protected PageControl pageControl;
    protected Integer strokeColor;
    protected Integer fillColor;
    protected float strokeWidth;
    protected float fontSize;
    protected RectF pageRect;

    public boolean isEnabled() {
        return enabled;
    }

    /** Whether the page may pan and zoom under the tool. */
    public boolean canMove() {
        return true;
    }

    /** Whether the tool acts at this view point: by default, inside the page. */
    public boolean containsPoint(float x, float y) {
        return pageRect == null || pageRect.contains(x, y);
    }

    /** Whether the tool holds a selection within this rectangle. */
    public boolean intersectsRect(float top, float left, float bottom, float right) {
        return false;
    }

    @Override
    public boolean isReady() {
        return isEnabled();
    }

    @Override
    public boolean handleScale(float scaleFactor, float pivotX, float pivotY, float deltaSF) {
        return !canMove();
    }

    @Override
    public boolean handleScroll(float distanceX, float distanceY) {
        return !canMove();
    }

    @Override
    public boolean toggleZoom(float pivotX, float pivotY) {
        return false;
    }

    /** A rotation is taken, and so kept from the page, while the tool holds a selection. */
    @Override
    public boolean handleKey(int keyCode) {
        return pageRect != null && intersectsRect(pageRect.top, pageRect.left, pageRect.bottom, pageRect.right);
    }

    @Override
    public SvgElement getCurrentSvgElement() {
        return currentElement;
    }

    @Override
    public void draw(Canvas canvas) {
        if (currentElement != null) {
            currentElement.render(canvas);
        }
    }

    @Override
    public void setDrawCallback(DrawCallback drawCallback) {
        this.drawCallback = drawCallback;
    }

    @Override
    public void setSelectCallback(SelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    @Override
    public void setMovableCallback(MovableCallback movableCallback) {
        this.movableCallback = movableCallback;
    }

    @Override
    public void setStrokeColor(Integer color) {
        strokeColor = color;
    }

    @Override
    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    @Override
    public void setFillColor(Integer color) {
        fillColor = color;
    }

    @Override
    public void setFontSize(float size) {
        fontSize = size;
    }

    @Override
    public void setTextTagData(TextTagData textTagData) {
        this.textTagData = textTagData;
    }

    @Override
    public void setPageControl(PageControl pageControl) {
        this.pageControl = pageControl;
    }

    @Override
    public void setLayer(Layer layer) {
        this.layer = layer;
    }

    @Override
    public void setPageRect(RectF pageRect) {
        this.pageRect = pageRect;
    }

    @Override
    public void prepare() {
        reset();
    }

    @Override
    public void editElement(SvgElement element) {
        currentElement = element;
        previousElement = element != null ? element.copy() : null;
    }

    @Override
    public void clear() {
        currentElement = null;
        previousElement = null;
    }

    @Override
    public void reset() {
        clear();
        enabled = true;
        touchResult.consumed = false;
        touchResult.cancelled = false;
        touchResult.invalidate = false;
        touchResult.dirtyRect = null;
    }

    protected boolean isInside(MotionEvent event) {
        return containsPoint(event.getX(), event.getY());
    }

    protected void trackPoint(PointF point, MotionEvent event) {
        point.set(event.getX(), event.getY());
    }

    /** Asks the draw layer to redraw the whole view after this touch. */
    protected void requestFullRedraw() {
        touchResult.cancelled = true;
        touchResult.dirtyRect = null;
    }

    /** Gives a new element the current stroke colour, width, fill and font size. */
    protected void initElement(SvgElement element) {
        element.setStroke(strokeColor);
        element.setStrokeWidth(strokeWidth);
        element.setFill(fillColor);
        if (element instanceof TextArea && fontSize > 0) {
            ((TextArea) element).setFontSize(fontSize);
        }
    }
}
