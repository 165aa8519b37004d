package app.tool;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.belrazo.binder.ui.page.PageControl;

import app.annotation.TextTagData;
import app.callback.DrawCallback;
import app.callback.MovableCallback;
import app.callback.SelectCallback;
import app.svg.SvgElement;
import undo.Layer;

/**
 * An annotation tool, driven by the draw layer: touches, gestures while it is ready, and the
 * style that new elements get. Coordinates are the view's.
 */
public interface Tool {
    /** True when page gestures (pinch, pan, rotation) may reach the tool along with touches. */
    boolean isReady();

    boolean handleScale(float scaleFactor, float pivotX, float pivotY, float deltaSF);

    boolean handleScroll(float distanceX, float distanceY);

    boolean toggleZoom(float pivotX, float pivotY);

    boolean handleKey(int keyCode);

    SvgElement getCurrentSvgElement();

    void draw(Canvas canvas);

    TouchResult onTouch(MotionEvent event);

    void setDrawCallback(DrawCallback drawCallback);

    void setSelectCallback(SelectCallback selectCallback);

    void setMovableCallback(MovableCallback movableCallback);

    void setStrokeColor(Integer color);

    void setStrokeWidth(float width);

    void setFillColor(Integer color);

    void setFontSize(float size);

    void setTextTagData(TextTagData textTagData);

    void setPageControl(PageControl pageControl);

    void setLayer(Layer layer);

    void setPageRect(RectF pageRect);

    void prepare();

    /** Takes over an element (a view-coordinate copy) for editing. */
    void editElement(SvgElement element);

    /** Drops the element being edited without committing it. */
    void clear();

    /** Back to the start state, ready for a new gesture. */
    void reset();
}
