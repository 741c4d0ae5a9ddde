package com.rm.lpsj.activity.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rm.lpsj.R;
import com.rm.lpsj.control.AndroidToJsQuickRepairRecords;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.StatusBarUtil;

public class RecordsActivity extends BaseLpActivity{
    /**
     * Intent extra keys; actionStart writes and iniIntent reads under these names, so both sides
     * must agree.
     */
    public static final String LOAD_URL="LOAD_URL";
    public static final String HEAD_TITLE="HEAD_TITLE";
    private String url;
    private String title;
    private WebView wv_show;
    public static void actionStart(Context context,String url,String title) {
        Intent starter = new Intent(context, RecordsActivity.class);
        starter.putExtra(LOAD_URL,url);
        starter.putExtra(HEAD_TITLE,title);
        context.startActivity(starter);
    }

    @Override
    public void iniIntent(Intent intent) {
        title=intent.getStringExtra(HEAD_TITLE);
        url= intent.getStringExtra(LOAD_URL);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void iniView() {
        // title is the value read in iniIntent, so that must have run before this method.
        generalHead.setTitle(title);
        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        wv_show=(WebView)findViewById(R.id.wv_show);
        wv_show.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv_show.getSettings().setJavaScriptEnabled(true);
        // "test" is the global name page scripts use to reach the bridge object; renaming it
        // changes what the pages must call.
        wv_show.addJavascriptInterface(new AndroidToJsQuickRepairRecords(this), "test");
        wv_show.getSettings().setDefaultTextEncodingName("GBK");
        wv_show.getSettings().setSupportZoom(true);
        wv_show.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wv_show.getSettings().setLoadWithOverviewMode(true);
        wv_show.getSettings().setBuiltInZoomControls(true);
        wv_show.getSettings().setUseWideViewPort(true);
        wv_show.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv_show.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RecordsActivity.this);
                builder.setTitle("Alert");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(false);
                builder.create().show();
                return true;
            };
        });
        wv_show.loadUrl("file:///android_asset/"+url);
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
}
