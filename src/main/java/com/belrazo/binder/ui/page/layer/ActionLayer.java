package com.belrazo.binder.ui.page.layer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belrazo.core.R;

/**
 * The top layer showing a loading progress bar
 */
public class ActionLayer extends FrameLayout {

    private ProgressBar progressBar;

    /**
     * Construction method
     * @param context the context
     */
    public ActionLayer(Context context) {
        super(context);
        init();
    }

    public ActionLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActionLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ActionLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_top_layer, this);
        progressBar = (ProgressBar)super.findViewById(R.id.progress);
    }

    /**
     * show the loading progress
     */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * hide the loading progress
     */
    public void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Update the progress
     * @param current the current progress value
     * @param total the maximum progress value
     */
    public void updateProgress(int current, int total){
        progressBar.setMax(total);
        progressBar.setProgress(current);
    }
}
