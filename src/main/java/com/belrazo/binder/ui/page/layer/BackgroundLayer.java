package com.belrazo.binder.ui.page.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image behind a media page: its thumbnail.
 */
public class BackgroundLayer extends ImageView {
    public BackgroundLayer(Context context) {
        super(context);
    }

    public BackgroundLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
