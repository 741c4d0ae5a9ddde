/*
 * Shows one web page inside a WebView under a titled header. actionStart packs a url, a title and
 * an external flag into the Intent extras, and iniIntent copies them into fields. iniView then
 * uses those fields to set the header and to pick where the page is loaded from. Scripts on the
 * page can call into an AndroidToJsCommon bound to this activity.
 */
package com.rm.lpsj.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rm.lpsj.R;
import com.rm.lpsj.control.AndroidToJsCommon;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.StatusBarUtil;

/**
 * 网页页面
 */
public class WebViewActivity extends BaseLpActivity  {
    /**
     * 跳转的链接
     */
    public static final String LOAD_URL="LOAD_URL";

    /**
     * 跳转的标题
     */
    public static final String HEAD_TITLE="HEAD_TITLE";

    /**
     * 是否载入外部链接 1是 0否
     */
    public static final String EXTERNAL="EXTERNAL";

    private WebView wv_show;

    private String url;

    private String title;

    private String external;


    @Override
    public void iniIntent(Intent intent) {
        url= intent.getStringExtra(LOAD_URL);
        title=intent.getStringExtra(HEAD_TITLE);
        external=intent.getStringExtra(EXTERNAL);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void iniView() {
        generalHead.setTitle(title);

        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        wv_show = (WebView) findViewById(R.id.wv_show);

        wv_show.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);//滚动条在WebView内侧显示
        wv_show.getSettings().setJavaScriptEnabled(true);
        // Scripts in the loaded page reach the AndroidToJsCommon object as the JavaScript global
        // named test. This only works because JavaScript is enabled on the line above.
        wv_show.addJavascriptInterface(new AndroidToJsCommon(this), "test");

        wv_show.getSettings().setDefaultTextEncodingName("GBK");//设置编码格式
        wv_show.getSettings().setSupportZoom(true);
        //设置WebView布局算法
        wv_show.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wv_show.getSettings().setLoadWithOverviewMode(true);
        wv_show.getSettings().setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        wv_show.getSettings().setUseWideViewPort(true); //设置此属性，可任意比例缩放

        if(TextUtils.equals(external,"1")){
            wv_show.loadUrl(url);
        }else if(TextUtils.equals(external,"0")){
            wv_show.loadUrl("file:///android_asset/"+url);
        }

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

    /**
     * 启动当前页面
     */
    public static void actionStart(Context context, String url,String title,String external) {
        // external is passed as the string "1" or "0", matching the checks in iniView.
        Intent intent=new Intent(context,WebViewActivity.class);
        intent.putExtra(LOAD_URL,url);
        intent.putExtra(HEAD_TITLE,title);
        intent.putExtra(EXTERNAL,external);
        context.startActivity(intent);

    }
}
