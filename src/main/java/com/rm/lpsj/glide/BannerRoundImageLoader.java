/*
 * Connects the banner library's ImageLoader callback to Glide, which loads whatever path object
 * the banner passes in into the given ImageView.
 */
package com.rm.lpsj.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.dradabex.baselibrary.control.CornersTransform;
import com.rm.lpsj.R;
import com.youth.banner.loader.ImageLoader;

/**
 * Loads banner images with Glide, cropped to the page and with rounded corners.
 */
public class BannerRoundImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // CenterCrop runs before CornersTransform, so the corners are rounded on the already
        // cropped bitmap; the placeholder drawable shows until the load completes.
        Glide.with(context).load(path)
                .transform(new CenterCrop(context), new CornersTransform(context, 8))
                .placeholder(R.drawable.ic_item_downloading)
                .into(imageView);
    }
}
