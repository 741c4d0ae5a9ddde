/*
 * Shows the disclaimer screen with a fixed header title and a back button that closes it. It reads
 * nothing from its Intent and sets a white status bar.
 */
package com.rm.lpsj.activity.login;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.rm.lpsj.R;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.listener.NoNeedLoginListener;

/**
 * 免责声明详情
 */
public class DeclareDetailActivity extends BaseLpActivity implements NoNeedLoginListener{

    /**
     * 跳转的标题
     */
    public static final String HEAD_TITLE="HEAD_TITLE";

    @Override
    public void iniIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_decalare;
    }

    @Override
    public void iniView() {
        // The header text is set here directly rather than from an extra, and actionStart puts no
        // extras on the Intent.
        generalHead.setTitle("免责声明");

        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void iniListener() {

    }
    @Override
    public void iniData() {

    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(this, R.color.white);
    }

    /**
     * 启动当前页面
     */
    public static void actionStart(Context context) {
        // A bare Intent is used, so no caller data reaches iniIntent.
        Intent intent=new Intent(context,DeclareDetailActivity.class);
        context.startActivity(intent);
    }
}
