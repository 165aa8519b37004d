/*
 * A page that hosts an EnhancedWebView under a progress layer. Construction wires a chrome client
 * that lays full-screen custom views over the page, ignores downloads and creates a
 * WebPresenterImpl. On attach, the page from the tag is bound and this view attached; the
 * presenter then calls showContent for a url or a local html or text file with script on, or
 * loadDocument for a local file with script off. Detaching detaches the presenter, and onDestroy
 * tears the web view down.
 */
package com.belrazo.binder.ui.page.web;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.page.PageView;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.page.layer.EnhancedWebView;
import com.belrazo.core.R;
import com.belrazo.util.Log;
import binder.entity.FirstPageEntity;
import binder.entity.Page;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class WebPage extends PageView implements WebContentView {

    private static final String TAG = WebPage.class.getSimpleName();

    private EnhancedWebView webView;
    private ActionLayer actionLayer;
    private WebPresenter presenter;
    private Page pageItem;

    private final WebChromeClient chromeClient = new WebChromeClient() {

        // A non-null callback marks a custom view as showing; while one shows, a new request is
        // refused at once through its own callback.
        private WebChromeClient.CustomViewCallback customViewCallback;
        private View customView;

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            Log.d(TAG, "onShowCustomView...");
            super.onShowCustomView(view, callback);
            if (customViewCallback != null) {
                // if the view is already setted
                callback.onCustomViewHidden();
            } else {
                customView = view;
                // Added to this page at full size so it covers the web view until onHideCustomView
                // removes it.
                addView(customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                customViewCallback = callback;
            }
        }

        @Override
        public void onHideCustomView() {
            Log.d(TAG, "onHideCustomView...");
            super.onHideCustomView();
            // Both fields are cleared here, so the next onShowCustomView request is accepted.
            if (customView != null) {
                removeView(customView);
                customView = null;
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
            }
        }
    };

    public WebPage(Context context) {
        super(context);
        setupGestures();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A file's web page is its first page.
        Object tag = super.getTag();
        // A FirstPageEntity tag yields its first page, and anything else is cast to Page, so a
        // null tag gives a null page and nothing is bound.
        pageItem = tag instanceof FirstPageEntity ? ((FirstPageEntity) tag).getFirstPage() : (Page) tag;
        if (pageItem != null) {
            presenter.bindPage(pageItem);
        }
        // The view is attached even when nothing was bound; WebPresenterImpl.loadContent does
        // nothing without a page.
        presenter.attachView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // The event is also passed to this layout's own touch handling, but returning false means
        // it is never taken from the web view child.
        super.onTouchEvent(event);
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching also cleans up the presenter's repository, so the next attach binds and
        // subscribes again.
        presenter.detachView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_web_page;
    }


    @Override
    public void showContent(String content, boolean isUrl) {
        // Urls and html files are shown with script enabled, unlike loadDocument.
        webView.configure(true);

        if(isUrl && !TextUtils.isEmpty(content)) {
            String trimed = content.trim();
            if(!trimed.toLowerCase().startsWith("http://") && !trimed.toLowerCase().startsWith("https://")) {
                trimed = "http://" + trimed;
            }
            if (webView != null) {
                webView.loadUrl(trimed);
            }
        } else if (content != null) {
            try {
                final String html = FileUtils.readFileToString(new File(content), "utf-8");
                // An empty file loads nothing and leaves the current content.
                if (html.length() > 0) {
                    String pageHtml = null;
                    // Content starting with "<" is taken as html. Anything else is taken to be
                    // wrapped in quotes, which are cut off first. In both cases each
                    // backslash-quote becomes a plain quote and newlines are removed, so a file
                    // holding "a\"b" becomes a"b.
                    if(html.startsWith("<")) { // html
                        pageHtml = html.replaceAll("\\\\\"", "\"").replaceAll("\\n", "");
                    } else { // text
                        pageHtml = html.substring(1, html.length() - 1);// remove start & end quote
                        pageHtml = pageHtml.replaceAll("\\\\\"", "\"").replaceAll("\\n", "");
                    }
                    Log.d(TAG, "raw html: " + pageHtml);
                    if (webView != null) {
                        // The html is loaded from memory with a null base url.
                        webView.loadDataWithBaseURL(null, pageHtml, "text/html", "utf-8", null);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadDocument(String file) {
        // Documents are shown with script off; configure also replaces the web view client.
        webView.configure(false);

        if(!TextUtils.isEmpty(file)) {
            try {
                File f = new File(file);
                // The file is read through its URI; an IOException is logged and nothing is
                // loaded.
                String content = IOUtils.toString(f.toURI());
                if (webView != null) {
                    WebSettings settings = webView.getSettings();
                    settings.setLoadsImagesAutomatically(true);
                    if (Build.VERSION.SDK_INT >= 21) {
                        // setMixedContentMode needs API 21 or later.
                        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    }
                    webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                }
            } catch (IOException e) {
              Log.e(TAG, "Error when loadWebDoc.", e);
            }
        }
    }

    @Override
    public void showProgress() {
        actionLayer.showProgress();
    }

    @Override
    public void hideProgress() {
        actionLayer.hideProgress();
    }

    @Override
    public void updateProgress(int progress, int all) {
        actionLayer.updateProgress(progress, all);
    }

    /**
     * A web page shows its url or document, no separate text.
     */
    @Override
    public void onFileLoaded(String path) {
    }

    protected void setupGestures() {
        webView = (EnhancedWebView) super.findViewById(R.id.webview);
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
                // downloads are ignored
            }

        });
        actionLayer = (ActionLayer) super.findViewById(R.id.indicator);

        presenter = new WebPresenterImpl();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The view is taken out of its parent before it is stopped, cleared and destroyed; an
        // error from destroy is only printed.
        if(webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }


}
