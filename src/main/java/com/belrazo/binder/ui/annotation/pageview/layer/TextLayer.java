/*
 * Hosts one text editor at a time, placed over a TextArea, through which the user types that
 * area's text. openEditor replaces any earlier editor, copies each text change into the area,
 * feeds the editor's laid-out size back as the area's box, then positions it with updateLayout and
 * raises the keyboard. dismissEditor hides the keyboard, removes the editor and hides the layer.
 * The gesture and key handlers all return false and canTouchAt claims no point, leaving those
 * events to other layers.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Matrix;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import app.callback.DrawCallback;
import app.callback.SelectCallback;
import com.belrazo.binder.ui.page.PageControl;
import app.svg.TextArea;
import undo.Layer;
import util.ValueUtils;
import view.BaseEditText;

public class TextLayer extends FrameLayout implements TouchLayer, Layer, TouchLayer.MatrixListener {
    private BaseEditText editor;
    private DrawCallback drawCallback;
    private SelectCallback selectCallback;
    /**
     * The TextArea being edited; set with editor in openEditor and cleared with it in
     * dismissEditor.
     */
    private TextArea drawLayer;
    private Matrix matrix;

    public TextLayer(Context context) {
        super(context);
    }

    public void setSelectCallback(SelectCallback cb) {
        selectCallback = cb;
    }

    public void setDrawCallback(DrawCallback dcb) {
        drawCallback = dcb;
    }

    @Override
    public boolean handleScale(float scaleFactor, float pivotX, float pivotY, float deltaSF) {
        return false;
    }

    @Override
    public boolean handleScroll(float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean toggleZoom(float pivotX, float pivotY) {
        return false;
    }

    @Override
    public boolean handleKey(int keyCode) {
        return false;
    }

    @Override
    public boolean canTouchAt(float x, float y) {
        return false;
    }

    @Override
    public void deactivate() {

    }

    @Override
    public void activate() {

    }

    public void setPageControl(PageControl pageControl) {

    }

    @Override
    public void setPageSize(float pw, float ph) {

    }

    @Override
    public void onMatrixChanged(Matrix m) {
        // Keeps the caller's instance rather than a copy, so later changes to that object show
        // here.
        this.matrix = m;
    }

    public void updateLayout() {
        // Does nothing before openEditor; afterwards it relies on the FrameLayout params given in
        // addView.
        if (editor == null)
            return;
        FrameLayout.LayoutParams params = (LayoutParams) editor.getLayoutParams();
        // The area's origin becomes the editor's margins, truncated to whole pixels: an origin of
        // (12.7, 40.2) gives margins of 12 and 40.
        params.leftMargin = (int) drawLayer.getOriginX();
        params.topMargin = (int) drawLayer.getOriginY();
        // On a sign field layer the text starts at the top left and the editor takes the area's
        // box height instead of wrapping.
        if (ValueUtils.isSignFieldLayer(drawLayer.getLayer())) {
            editor.setGravity(Gravity.TOP|Gravity.LEFT);
            params.height = (int) drawLayer.getBoxHeight();
        }
        editor.refreshContent();
    }

    public void dismissEditor() {
        if (editor == null) {
            setVisibility(GONE);
        } else {
            // The keyboard is hidden through the editor's window token before the editor is
            // removed.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
            removeView(editor);
            editor = null;
            drawLayer = null;
            setVisibility(GONE);
        }
    }

    /**
     * Opens an editor over the text area and shows the keyboard; what is typed becomes the area's
     * text.
     */
    public void openEditor(final TextArea area) {
        if (editor != null) {
            removeView(editor);
        }
        drawLayer = area;
        // refreshContent sets the text size in pixels from the area's font size and the color from
        // its fill; updateLayout calls it.
        editor = new BaseEditText(getContext()) {
            @Override
            public void refreshContent() {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, area.getFontSize());
                setTextColor(area.getFill());
            }
        };
        editor.setText(area.getText());
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit is written to the area at once, so its text follows the editor.
                area.setText(s.toString());
            }
        });
        editor.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The area takes the editor's size as laid out, so the text is drawn where it is typed.
                area.setBoxWidth(right - left);
                area.setBoxHeight(bottom - top);
                area.updatePath();
            }
        });
        // An area with no box width yet gets a wrapping editor; a box width of 240.6 gives a fixed
        // 240 pixels.
        int width = area.getBoxWidth() > 0 ? (int) area.getBoxWidth() : LayoutParams.WRAP_CONTENT;
        addView(editor, new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
        // Must follow addView, since updateLayout reads the layout params set there.
        updateLayout();
        setVisibility(VISIBLE);
        // Focus is taken before showSoftInput so the keyboard opens for this editor.
        editor.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editor, 0);
    }
}
