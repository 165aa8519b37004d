/*
 * A WebView subclass whose configure method applies a fixed set of display settings and installs a
 * client that sends links with a non-http scheme to other apps as ACTION_VIEW intents and loads
 * every other link in place. After each page finishes, the client turns script on for a moment to
 * inject a device-width viewport, then restores the allowScript value given to configure. A
 * userScrolled flag is set by any scroll change and cleared when a touch gesture ends. On detach
 * the installed client is removed.
 */
package com.belrazo.binder.ui.page.layer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.util.Log;

public class EnhancedWebView extends WebView {

    private static final String LOG_TAG = "EnhancedWebView";
    /**
     * Only two places change this flag: the first scroll change sets it, and each ACTION_UP clears
     * it.
     */
    private boolean userScrolled;

    public EnhancedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EnhancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedWebView(Context context) {
        super(context);
    }

    private void resetScrolled() {
        userScrolled = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the client set by configure when the view leaves the window; an exception here is
        // only logged, so detaching goes on.
        try {
            super.setWebViewClient(null);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!userScrolled) {
            userScrolled = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        // ACTION_UP ends a gesture, so the next scroll change after it sets the flag again.
        if (action == MotionEvent.ACTION_UP) {
            resetScrolled();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Configure the initial web settings
     * @param allowScript allow the related javascript to execute
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void configure(final boolean allowScript) {
        // Each call installs a new client that keeps its own allowScript, so calling configure
        // again (WebPage does this each time it shows content) replaces the earlier choice.
        WebSettings settings = getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(allowScript);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        // setDisplayZoomControls needs API 11 or later; pinch zoom stays on while the on-screen
        // zoom buttons are hidden.
        if (Build.VERSION.SDK_INT >= 11) {
            settings.setDisplayZoomControls(false);// need to hide zoom control
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // non-http links are handed to other apps
                if (!TextUtils.isEmpty(url) && !url.toLowerCase().trim().startsWith("http")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // With no component the intent stays implicit, so the system picks the
                        // handler; CATEGORY_BROWSABLE limits it to activities that accept
                        // browsable links.
                        intent.setComponent(null);
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage());
                    }
                    // Returning true in both branches means the WebView never navigates on its
                    // own; http links are loaded explicitly through loadUrl instead.
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(LOG_TAG, "onPageStarted url=" + url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.d(LOG_TAG, "onLoadResource url=" + url);
            }

            @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
            @Override
            public void onPageFinished(WebView view, String url) {
                // temporarily enable script to inject a device-width viewport
                view.getSettings().setJavaScriptEnabled(true);
                // The script reuses an existing viewport meta tag by setting its content to
                // width=device-width, and otherwise appends such a tag to the head.
                String ms = "javascript:var viewport=document.querySelector(\"meta[name=viewport]\");" +
                        "viewport?viewport.setAttribute(\"content\",\"width=device-width\"):document.getElementsByTagName(\"head\")[0].insertAdjacentHTML(\"beforeend\",'<meta name=\"viewport\" content=\"width=device-width\">');";
                view.loadUrl(ms);
                super.onPageFinished(view, url);
                // Restores the caller's setting, so a page configured with allowScript false has
                // script enabled only around the injection.
                view.getSettings().setJavaScriptEnabled(allowScript);
                Log.d(LOG_TAG, "onPageFinished url=" + url);
            }

        });
    }

}
