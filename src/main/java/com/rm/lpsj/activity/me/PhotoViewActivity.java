/*
 * Shows one bitmap full screen with pinch zoom and panning, under a header whose title is hidden
 * and whose back button closes the screen. The picture comes only from the static bitmap field,
 * because actionStart puts no extras in the intent, so that field has to hold the image before the
 * screen opens.
 */
package com.rm.lpsj.activity.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.rm.lpsj.R;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.StatusBarUtil;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends BaseLpActivity {

    @Override
    public void iniIntent(Intent intent) {
    }

    public static void actionStart(Context context) {
        Intent starter = new Intent(context, PhotoViewActivity.class);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photoview;
    }

    public static final String BITMAP = "BITMAP";
    /**
     * Static, so it is shared across every instance of this screen; iniView reads it once, and if
     * it is still null the view shows no image.
     */
    public static Bitmap bitmap =null;
    private PhotoView photoView;
    private PhotoViewAttacher mAttacher;

    @Override
    public void iniView() {
        generalHead.setTitleVisibility(View.GONE);
        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        photoView = (PhotoView) findViewById(R.id.photoview);
        // The attacher adds zoom and pan gestures to the view
        mAttacher = new PhotoViewAttacher(photoView);
        photoView.setImageBitmap(bitmap);
        // Recomputes the attacher's scaling after the bitmap is set, so the zoom and pan limits
        // match the new image size.
        mAttacher.update();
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
