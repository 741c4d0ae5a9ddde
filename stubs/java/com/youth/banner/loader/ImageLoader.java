// Stand-in for com.youth.banner:banner 1.4.x ImageLoader (not served). The banner makes one view
// per image with createImageView and fills it with displayImage.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
