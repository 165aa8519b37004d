/*
 * A page view for media items. Construction finds the background image layer, the progress layer
 * and the play button, then creates the presenter. Attaching to the window binds the page taken
 * from the tag, either a Page or a FirstPageEntity's first page, and then attaches this view,
 * which starts loading the file. The presenter reports back through the progress methods and
 * onFileLoaded, which sets the background image. A play click goes to the presenter, which calls
 * openFile or openUrl, and these post events on the shared bus.
 */
package com.belrazo.binder.ui.page.media;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import bus.BusEvent;
import bus.BusProvider;
import com.belrazo.binder.ui.page.PageView;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.page.layer.BackgroundLayer;
import com.belrazo.core.R;
import binder.entity.FirstPageEntity;
import binder.entity.Page;

import java.util.HashMap;

/**
 * The media page item user interface
 */
public class MediaPage extends PageView implements MediaView, View.OnClickListener {

    private BackgroundLayer backgroundLayer;
    private ImageButton playButton;
    private ActionLayer actionLayer;
    private MediaPresenter presenter;

    public MediaPage(Context context) {
        super(context);

        // Views, the click listener and the presenter are all set up here, so the presenter exists
        // before any attach or click.
        setupGestures();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Object tag = super.getTag();
        if (tag instanceof Page) {
            presenter.bindPage((Page) tag);
        } else if (tag instanceof FirstPageEntity) {
            FirstPageEntity firstPage = (FirstPageEntity) tag;
            Page page = firstPage.getFirstPage();
            if (page != null) {
                presenter.bindPage(page);
            }
        }
        // Binding has to come first: MediaPresenterImpl.attachView throws IllegalStateException if
        // no page was ever bound, for example when the tag is null or of another type.
        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_play && presenter != null) {
            presenter.play();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_media_page;
    }

    @Override
    public void onFileLoaded(String path) {
        if (backgroundLayer != null)
            backgroundLayer.setImageURI(Uri.parse(path));
    }

    @Override
    public void showProgress() {
        if (actionLayer != null)
            actionLayer.showProgress();
    }

    @Override
    public void hideProgress() {
        if (actionLayer != null)
            actionLayer.hideProgress();
    }

    @Override
    public void updateProgress(int current, int all) {
        if (actionLayer != null)
            actionLayer.updateProgress(current, all);
    }

    @Override
    public void openFile(String url, String fileName) {
        // The url and the title travel under the keys "url" and "fileName" in one map, posted with
        // this page as the event source.
        HashMap<String, Object> data = new HashMap<>();
        data.put("url", url);
        data.put("fileName", fileName);
        BusEvent event = BusEvent.create(this, 502, data);
        BusProvider.getBus().post(event);
    }

    @Override
    public void openUrl(String url) {
        // Unlike openFile, the url itself is the event payload, with no map around it.
        BusEvent event = BusEvent.create(this, 503, url);
        BusProvider.getBus().post(event);
    }

    protected void setupGestures() {
        backgroundLayer = (BackgroundLayer) super.findViewById(R.id.background);
        actionLayer = (ActionLayer) super.findViewById(R.id.top);
        playButton = (ImageButton) super.findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        presenter = new MediaPresenterImpl();
    }

}
