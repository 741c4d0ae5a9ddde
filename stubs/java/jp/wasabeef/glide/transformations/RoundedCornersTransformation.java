// Stand-in for jp.wasabeef:glide-transformations 2.x RoundedCornersTransformation on Glide 3 (only
// 1.0.6 without Context constructors or CornerType and the Glide 4 line are served). Rounds the
// chosen corners with the radius in pixels, inside a margin.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransformation extends BitmapTransformation {

    /**
     * This stub's CornerType has only ALL and TOP, while the library's enum also offers further
     * choices such as BOTTOM and single corners.
     */
    public enum CornerType {
        ALL, TOP
    }

    private final int mRadius;
    private final int mMargin;
    private final CornerType mCornerType;

    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
        super(context);
        mRadius = radius;
        mMargin = margin;
        mCornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = mRadius;
        float b = mCornerType == CornerType.TOP ? 0 : r;
        Path path = new Path();
        path.addRoundRect(new RectF(mMargin, mMargin, width - mMargin, height - mMargin),
                new float[]{r, r, r, r, b, b, b, b}, Path.Direction.CW);
        new Canvas(result).drawPath(path, paint);
        return result;
    }

    @Override
    public String getId() {
        return "RoundedTransformation(radius=" + mRadius + ", margin=" + mMargin + ", cornerType="
                + mCornerType.name() + ")";
    }
}
