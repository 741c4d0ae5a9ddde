/*
 * Banner image loader that loads each path with Glide. It loads plainly by default, or through
 * CornersTransform with a black placeholder when built with a cornType.
 */
package com.rm.lpsj.glide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dradabex.baselibrary.control.CornersTransform;
import com.youth.banner.loader.ImageLoader;

public class CommonBannermageLoader extends ImageLoader {
/**
 * -1 selects the plain load. Any other value selects the transformed path, though the value itself
 * is never passed on.
 */
private int cornType = -1;

    public CommonBannermageLoader() {
    }

    public CommonBannermageLoader(int cornType) {
        this.cornType = cornType;
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        if (cornType==-1){
            Glide.with(context).load(path).into(imageView);
        }else {
            Glide.with(context).load(path).transform(new CornersTransform(context,1)).placeholder(new ColorDrawable(Color.BLACK)).into(imageView);
        }
    }
}
