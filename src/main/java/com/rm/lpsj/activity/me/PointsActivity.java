/*
 * Shows a page bundled in the app's assets inside a WebView, with a header title taken from the
 * intent. actionStart packs the asset path and title as extras, iniIntent unpacks them into
 * fields, and iniView builds the header, configures the WebView and loads the page, so iniIntent
 * has to run before iniView. Scripts on the page can call into an AndroidToJsPoints object, and a
 * result coming back with request code 1009 and RESULT_OK reloads the same page.
 */
package com.rm.lpsj.activity.me;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rm.lpsj.R;
import com.rm.lpsj.control.AndroidToJsPoints;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.StatusBarUtil;

/**
 * 积分说明
 */
public class PointsActivity extends BaseLpActivity {
    private String url;
    private String title;
    private WebView wv_show;

    @Override
    public void iniIntent(Intent intent) {
        url = intent.getStringExtra(LOAD_URL);
        title = intent.getStringExtra(HEAD_TITLE);
    }

    public static final String LOAD_URL = "LOAD_URL";
    public static final String HEAD_TITLE = "HEAD_TITLE";

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void iniView() {
        generalHead.setTitle(title);
        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        wv_show = (WebView) findViewById(R.id.wv_show);
        wv_show.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = wv_show.getSettings();
        webSettings.setJavaScriptEnabled(true);
        AndroidToJsPoints androidToJsPoints = new AndroidToJsPoints(this);
        // Page scripts reach the bridge object through the global name test, which they can call
        // only because JavaScript is enabled above.
        wv_show.addJavascriptInterface(androidToJsPoints, "test");
        webSettings.setDefaultTextEncodingName("GBK");//语言文字编码
        webSettings.setSupportZoom(true);
        // //设置排版方式
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置自适应屏幕，两者合用
        webSettings.setLoadWithOverviewMode(true);  //和setUseWideViewPort(true)一起解决网页自适应问题
        // 缩放操作
        webSettings.setBuiltInZoomControls(true); // 设置内置的缩放控件。
        webSettings.setUseWideViewPort(true); // 扩大比例的缩放
        wv_show.loadUrl("file:///android_asset/" + url);
    }

    @Override
    public void iniListener() {

    }

    @Override
    public void iniData() {

    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(this, R.color.colorPrimaryDark);
    }

    public static void actionStart(Context context, String url, String title) {
        Intent starter = new Intent(context, PointsActivity.class);
        starter.putExtra(LOAD_URL, url);
        starter.putExtra(HEAD_TITLE, title);
        context.startActivity(starter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the same asset page from scratch; any other request code, or a cancelled result,
        // leaves the page as it is.
        if (requestCode == 1009 && resultCode == RESULT_OK) {
            wv_show.loadUrl("file:///android_asset/" + url);
        }


    }
}
