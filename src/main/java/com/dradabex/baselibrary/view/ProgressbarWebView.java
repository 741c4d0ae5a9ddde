/*
 * A RelativeLayout that holds a WebView and a progress bar, where the bar follows page loads. Each
 * constructor calls ini, which wires up a WebViewClient that shows and resets the bar when a page
 * starts and hides it when the page finishes. It also wires up a WebChromeClient that feeds the
 * load percentage to the bar between those two events.
 */
package com.dradabex.baselibrary.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dradabex.baselibrary.R;

public class ProgressbarWebView extends RelativeLayout {
    private WebView  wv_show;
    private ProgressBar pb_progress;

    public ProgressbarWebView(Context context) {
        super(context);
        ini();
    }

    public ProgressbarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ini();
    }

    public ProgressbarWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ini();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgressbarWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        ini();
    }

    private void ini() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_progressbar_webview,this);
        wv_show = (WebView) findViewById(R.id.wv_show);
        pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
        // The bar is GONE until the first page starts, so it takes no space before any load.
        pb_progress.setVisibility(View.GONE);


        wv_show.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Resetting to 0 keeps a new load from starting at the previous page's progress.
                pb_progress.setVisibility(VISIBLE);
                pb_progress.setProgress(0);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pb_progress.setProgress(0);
                // INVISIBLE rather than GONE, so after the first page the bar keeps its space in
                // the layout.
                pb_progress.setVisibility(INVISIBLE);
                super.onPageFinished(view, url);
            }
        });
        wv_show.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports 0 to 100, which matches ProgressBar's default maximum of 100.
                pb_progress.setProgress(newProgress);
            }
        });
    }

    public void loadUrl(String url){
        wv_show.loadUrl(url);
    }
}
