/*
 * Shows an about-us screen with a title from the intent and a share button in the header. The
 * button opens a choice dialog whose selection comes back through onChoose. onChoose checks that
 * WeChat is installed, then maps the dialog index to a scene code for shareWebPage. shareWebPage
 * builds a webpage message with a logo thumbnail and sends it through the WeChat SDK.
 */
package com.rm.lpsj.activity.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.rm.lpsj.R;
import com.rm.lpsj.dialog.PhotographoralbumDialog;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.PayManager;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 关于我们
 */

public class AboutUsActivity extends BaseLpActivity implements PhotographoralbumDialog.OnChooseClickListener {
    /**
     * Extra key shared by actionStart and iniIntent.
     */
    public static final String HEAD_TITLE = "HEAD_TITLE";

    public static void actionStart(Context context, String title) {
        Intent starter = new Intent(context, AboutUsActivity.class);
        starter.putExtra(HEAD_TITLE, title);
        context.startActivity(starter);
    }

    private String title;

    @Override
    public void iniIntent(Intent intent) {
        title = intent.getStringExtra(HEAD_TITLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_us;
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
        generalHead.setRight1(R.drawable.fenxiangyoujiang_fenxiang, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareDialog();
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

    private void showShareDialog() {

        // Option order matters: onChoose treats index 0, the first option after the heading, as
        // the Moments share.
        PhotographoralbumDialog dialog = PhotographoralbumDialog.newInstance(this, "分享链接", "微信朋友圈", "微信好友", "取消");
        dialog.show(getSupportFragmentManager(), "");
        // Not cancelable, so back presses and outside touches do not dismiss it.
        dialog.setCancelable(false);
    }

    @Override
    public void onChoose(int index) {

        if (!PayManager.Instance(this).isWxAppInstalled(PayManager.PAY_TYPE_WX)) {
            ToastUtils.toast(this, "您还没有安装微信");
        } else {

            int inde = 0;
            // The dialog index and the shareWebPage argument use opposite meanings. Dialog 0
            // becomes 1, which shareWebPage sends to the timeline, and every other index becomes
            // 0, a chat share.
            if (index == 0) {
                // 分享到朋友圈
                inde = 1;
            } else {
                // 分享给微信好友
                inde = 0;
            }
            shareWebPage(inde);
        }
    }
    /**
     * 分享微信网页
     *
     * @param index 0表示微信，1表示朋友圈
     */

    private void shareWebPage(int index) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://service.example/share2/app_down.html";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "示例应用";
        msg.description = "出行有困难，示例应用帮你忙！";


        // decodeResource can return null when decoding fails, hence the toast branch instead of
        // sending without a thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_leipai_logo);
        if (thumb == null) {
            ToastUtils.toast(this, "图片不能为空");
        } else {
            // Passing true recycles the logo bitmap right after compression, so thumb must not be
            // used after this line.
            msg.thumbData = bmpToByteArray(thumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // 0 selects a chat session; any other value selects the timeline.
            req.scene = index == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            IWXAPI mWxApi = WXAPIFactory.createWXAPI(this, null);
            mWxApi.registerApp("YOUR_WX_APP_ID");
            mWxApi.sendReq(req);
        }
    }

    /**
     * Encodes the bitmap as PNG, where the quality value of 100 has no effect because PNG is
     * lossless. It copies the bytes out before closing the stream. When needRecycle is true, the
     * caller's bitmap is unusable afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private String buildTransaction(final String type) {
        // Prefixes the current millisecond time with the type, giving "webpage" followed by the
        // timestamp digits; a null type gives the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
