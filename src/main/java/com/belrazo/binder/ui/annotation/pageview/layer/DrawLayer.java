/*
 * Lets the user draw, select and edit annotation elements by passing gestures, touches, keys and
 * style settings to one current Tool, and draws by letting that tool paint onto the canvas.
 * applyShapeTool builds the tool from a ToolType and hands it the callbacks and style stored on
 * this layer, and later setters update both the stored value and the current tool. onMatrixChanged
 * receives the page matrix and maps the page size, set earlier by setPageSize, into pageRect in
 * view coordinates for the tool. deactivate and activate work as a pair around a pinch: the first
 * saves the page matrix while an element is edited, the second moves that element by how much the
 * matrix changed.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.ui.annotation.pageview.common.AnnotationStyleTarget;
import com.belrazo.util.Log;

import java.util.List;

import app.annotation.TextTagData;
import app.annotation.ToolType;
import app.callback.DrawCallback;
import app.callback.MovableCallback;
import app.callback.SelectCallback;
import com.belrazo.binder.ui.page.PageControl;
import app.svg.SvgElement;
import app.svg.TextArea;
import app.tool.SelectionTool;
import app.tool.Tool;
import app.tool.ToolFactory;
import app.tool.TouchResult;
import undo.Layer;
import util.ValueUtils;

public class DrawLayer extends View implements TouchLayer, AnnotationStyleTarget, TouchLayer.MatrixListener, Layer {
    /**
     * Null when no tool or ToolType.None is chosen; every handler checks it before delegating.
     */
    private Tool currentTool;
    private DrawCallback drawCallback;
    private SelectCallback selectCallback;
    private MovableCallback movableCallback;
    private StringBuilder textBuffer = new StringBuilder();

    /**
     * Style and callback fields outlive tools: applyShapeTool hands all of them to each newly
     * created tool, and each setter also pushes its value to the current one.
     */
    private Integer strokeColor = Color.BLUE;
    private Integer fillColor = null;
    private float strokeWidth = 3;
    private float fontSize = 0;

    private ToolType shapeDrawStyle;
    /**
     * The page's rectangle in view coordinates, recomputed by onMatrixChanged from pageWidth and
     * pageHeight.
     */
    private RectF pageRect = new RectF();
    private float pageWidth, pageHeight;
    private TextTagData textTagData;
    /** The page matrix, and its value when a pinch began while an element was edited. */
    private Matrix matrix;
    private Matrix suspendedMatrix;

    public DrawLayer(Context context) {
        super(context);
    }

    /**
     * After a pinch, moves the element being edited by the change of the page matrix since the
     * pinch began, so it stays on the same spot of the page.
     */
    private void prepareEdit() {
        // Runs only after deactivate saved a matrix. delta is the inverse of the old matrix
        // followed by the new one, mapping old view coordinates to new: from identity to scale 2
        // with translation (-100, -50), the element is scaled by 2 and moved by (-100, -50). Only
        // the x scale is read, so the element scales uniformly.
        if (suspendedMatrix == null || matrix == null) {
            return;
        }
        Matrix delta = new Matrix();
        suspendedMatrix.invert(delta);
        delta.postConcat(matrix);
        float[] values = new float[9];
        delta.getValues(values);
        SvgElement element = currentTool.getCurrentSvgElement();
        element.applyScale(values[Matrix.MSCALE_X]);
        element.translateBy(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y], false);
        // Cleared so that a later activate with no new pinch does not move the element a second
        // time.
        suspendedMatrix = null;
        invalidate();
    }

    @Override
    public boolean handleScale(float scaleFactor, float pivotX, float pivotY, float deltaSF) {
        // Gestures reach the tool only when it reports ready; once it consumes one, only the
        // current element's handle bounds are redrawn.
        if (currentTool == null || !currentTool.isReady()) return false;
        boolean consume = currentTool.handleScale(scaleFactor, pivotX, pivotY, deltaSF);
        if (consume && currentTool.getCurrentSvgElement() != null) {
            invalidate(currentTool.getCurrentSvgElement().getHandleBounds());
        }
        return consume;
    }

    @Override
    public boolean handleScroll(float distanceX, float distanceY) {
        if (currentTool == null || !currentTool.isReady()) return false;

        boolean consume = currentTool.handleScroll(distanceX, distanceY);
        // A SelectionTool's scroll does not cause this partial redraw.
        if (consume && !(currentTool instanceof SelectionTool) && currentTool.getCurrentSvgElement() != null) {
            invalidate(currentTool.getCurrentSvgElement().getHandleBounds());
        }
        return consume;
    }

    @Override
    public boolean toggleZoom(float pivotX, float pivotY) {
        if (currentTool == null || !currentTool.isReady()) return false;

        boolean consume = currentTool.toggleZoom(pivotX, pivotY);
        if (consume && currentTool.getCurrentSvgElement() != null) {
            invalidate(currentTool.getCurrentSvgElement().getHandleBounds());
        }
        return consume;
    }

    @Override
    public boolean handleKey(int keyCode) {
        if (currentTool == null || !currentTool.isReady()) return false;

        boolean consume = currentTool.handleKey(keyCode);
        if (consume && currentTool.getCurrentSvgElement() != null) {
            invalidate(currentTool.getCurrentSvgElement().getHandleBounds());
        }
        return consume;
    }

    @Override
    public boolean canTouchAt(float x, float y) {
        // Claims every point while visible, whatever x and y are.
        return getVisibility() == VISIBLE;
    }

    @Override
    public void deactivate() {
        if (currentTool != null && currentTool.isReady()) {
            // Nothing is saved unless a ready tool is editing an element and a page matrix has
            // already arrived.
            if(currentTool.getCurrentSvgElement()!=null && matrix != null) {
                // The pinch runs on; prepareEdit puts the element back on its spot afterwards.
                suspendedMatrix = new Matrix(matrix);
            }
        }
    }

    @Override
    public void activate() {
        if (currentTool != null && currentTool.isReady()) {
        	// Only a ready tool with an element being edited gets it repositioned; prepareEdit
        	// itself returns early when no matrix was saved.
        	if(currentTool.getCurrentSvgElement()!=null)
        		prepareEdit();
        }
    }

    @Override
    public void setPageSize(float pw, float ph) {
        // Only stored; pageRect picks up the new size on the next onMatrixChanged.
        pageWidth = pw;
        pageHeight = ph;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentTool != null)
            currentTool.draw(canvas);
    }

    public void setDrawCallback(DrawCallback dcb) {
        drawCallback = dcb;
        if (currentTool != null) {
            currentTool.setDrawCallback(drawCallback);
        }
    }

    public void setSelectCallback(SelectCallback cb) {
        selectCallback = cb;
        if (currentTool != null) {
            currentTool.setSelectCallback(selectCallback);
        }
    }

    public void setMovableCallback(MovableCallback cb) {
        movableCallback = cb;
        if (currentTool != null) {
            currentTool.setMovableCallback(movableCallback);
        }
    }

    public void setShapeDrawTool(ToolType shapeDrawStyle) {
        Log.d("DrawLayer", "setShapeDrawTool() called with: shapeDrawStyle = [" + shapeDrawStyle + "]");

        applyShapeTool(shapeDrawStyle, false);
    }

    public void applyShapeTool(ToolType shapeDrawStyle, boolean isDoubleTapTriggered) {
        Log.d("DrawLayer", "setShapeDrawTool() called with: shapeDrawStyle = [" + shapeDrawStyle + "], isDoubleTapTriggered = [" + isDoubleTapTriggered + "]");

        // ToolType.None drops the tool but leaves shapeDrawStyle unchanged, so getShapeDrawTool
        // still reports the last real tool.
        if(shapeDrawStyle == ToolType.None) {
            currentTool = null;
            return;
        }

        this.shapeDrawStyle = shapeDrawStyle;

        //create tool
        currentTool = ToolFactory.create(shapeDrawStyle);
        currentTool.setDrawCallback(drawCallback);
        currentTool.setSelectCallback(selectCallback);
        currentTool.setMovableCallback(movableCallback);
        currentTool.setStrokeColor(strokeColor);
        currentTool.setStrokeWidth(strokeWidth);
        currentTool.setFillColor(fillColor);
        // A new tool starts without a page control, so setPageControl has to be called again after
        // switching tools.
        currentTool.setPageControl(null);
        currentTool.setFontSize(fontSize);
        currentTool.setLayer(this);

        if(pageRect !=null) {
            currentTool.setPageRect(pageRect);
        }
        // prepare runs only after all settings and the page rectangle are in place.
        currentTool.prepare();

        // An image tool is only taken up by a double tap on an image; chosen otherwise it draws
        // nothing.
        if (!isDoubleTapTriggered && this.shapeDrawStyle==ToolType.Image) {
            return;
        }
    }

    public ToolType getShapeDrawTool() {
        return shapeDrawStyle;
    }

    @Override
    public void setStrokeColor(Integer color) {
        strokeColor = color;
        if (currentTool != null) {
            currentTool.setStrokeColor(color);
        }
    }

    @Override
    public void setStrokeWidth(float width) {
        strokeWidth = width;
        if (currentTool != null) {
            currentTool.setStrokeWidth(width);
        }
    }

    @Override
    public void setFillColor(Integer color) {
        fillColor = color;
        if (currentTool != null) {
            currentTool.setFillColor(color);
        }
    }

    @Override
    public void setFontSize(float fs) {
        fontSize = fs;
        if (currentTool != null) {
            currentTool.setFontSize(fontSize);
        }
    }

    public void editSelectedElement(SvgElement svgElement) {
        Log.d("DrawLayer", "editSelectedElement() called with: svgElement = [" + svgElement + "]");

        // The layer is shown even when no tool is set.
        setVisibility(VISIBLE);

        // An element on a sign field layer invalidates itself before the tool takes it up.
        if(svgElement!=null && ValueUtils.isSignFieldLayer(svgElement.getLayer())) {
            svgElement.invalidate();
        }

        if (currentTool != null) {
            currentTool.editElement(svgElement);
        }

        if (svgElement != null) {
            invalidate(svgElement.getHandleBounds());
        }
    }

    public void selectElements(List<SvgElement> elements) {
        // Several selected elements can only be set on a SelectionTool; for any other tool only a
        // warning is logged.
        if (currentTool instanceof SelectionTool) {
            setVisibility(View.VISIBLE);
            ((SelectionTool) currentTool).setSelectedItems(elements);
            invalidate();
        } else {
            Log.w("DrawLayer", "The multiple selection can only apply to Select tool");
        }
    }

    public void clear() {
        // With no tool nothing is cleared, textBuffer included.
        if(currentTool!=null) {
            currentTool.clear();
            textBuffer.setLength(0);
            invalidate();
        }
    }

    public void setPageControl(PageControl pageControl) {
        if (currentTool != null) {
            currentTool.setPageControl(pageControl);
        }
    }

    public void refresh() {
        if (currentTool != null) {
            // The tool is reset if present, but the view is redrawn either way.
            currentTool.reset();
        }
        invalidate();
    }

    public SvgElement getCurrentSvgElement() {
        return currentTool != null ? currentTool.getCurrentSvgElement() : null;
    }

    public List<SvgElement> getCurrentSvgElements() {
        // Null for every tool other than a SelectionTool.
        if (currentTool instanceof SelectionTool) {
            return ((SelectionTool) currentTool).getSelectedItems();
        }
        return null;
    }

    public boolean isReady() {
        return currentTool != null && currentTool.isReady();
    }

    public boolean handleTouch(MotionEvent event) {
        if (currentTool != null) {
            TouchResult result = currentTool.onTouch(event);

            // Only a cancelled result causes a redraw here, limited to its dirtyRect when one is
            // given; the return value tells whether the tool consumed the event, and a null result
            // counts as not consumed.
            if(result!=null && result.cancelled) {
                if(currentTool.getCurrentSvgElement()==null && currentTool instanceof SelectionTool && ((SelectionTool) currentTool).getSelectedItems()!=null) {
                    ((SelectionTool) currentTool).getSelectedItems().size();
                }


                //tool has cancelled
                if (result.dirtyRect != null) {
                    invalidate(result.dirtyRect);
                } else {
                    invalidate();
                }
            }
            return (result!=null && result.consumed);
        }
        return false;
    }

    public void setTextTagData(TextTagData textTagData) {
        this.textTagData = textTagData;

        // set the text tag data to editing tool
        if(currentTool != null){
            currentTool.setTextTagData(textTagData);
        }

        // The cast relies on the Text tool's element being a TextArea; the data goes both to the
        // tool and to the element already being edited.
        if(currentTool !=null && currentTool.getCurrentSvgElement()!=null && shapeDrawStyle == ToolType.Text) {
            TextArea svgElement = (TextArea)currentTool.getCurrentSvgElement();
            svgElement.applyTextTagData(textTagData);
        }
    }


    @Override
    public void onMatrixChanged(Matrix m) {
        // Copied because the sender may reuse its matrix object, as BackgroundImageLayer does with
        // drawMatrix. A 1000 by 1300 page under scale 0.5 and translation (100, 20) maps to the
        // rectangle (100, 20, 600, 670).
        matrix = new Matrix(m);
        RectF src = new RectF(0, 0, pageWidth, pageHeight);
        m.mapRect(pageRect, src);

        if(currentTool != null){
            currentTool.setPageRect(pageRect);
        }
    }
}
