/*
 * Glide bitmap transformation that paints the source bitmap through a clamped BitmapShader into a
 * rounded rectangle on an output bitmap of the same size. getId folds the margin and the pixel
 * radius into Glide's cache key.
 */
package com.dradabex.baselibrary.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that rounds all four corners of the image. The radius is in dp; the
 * margin (in px) insets the rounded picture from the bitmap's edges.
 */
public class CornersTransform extends BitmapTransformation {

    private final int margin;
    private final float radius;

    public CornersTransform(Context context, float radius) {
        this(context, 0, radius);
    }

    public CornersTransform(Context context, int margin, float radius) {
        super(context);
        this.margin = margin;
        // Example: radius 4 on a density-3 screen gives 12 px per corner.
        this.radius = radius * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, so the output keeps the source size.
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Reusing a pooled bitmap of the same size avoids an allocation; a new one is created only
        // when the pool has none.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // With margin 10 on a 200x100 bitmap the shape spans 10,10 to 190,90; the shader is not
        // offset, so the margin crops the picture rather than shrinking it.
        RectF rect = new RectF(margin, margin, width - margin, height - margin);
        new Canvas(result).drawRoundRect(rect, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The margin and the pixel radius both enter the id, so transforms with different values
        // don't share cached results.
        return getClass().getName() + "(margin=" + margin + ", radius=" + radius + ")";
    }
}
