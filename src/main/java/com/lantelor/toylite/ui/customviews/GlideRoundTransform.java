/*
 * Glide bitmap transformation that clips an image to a rectangle with its own radius at each
 * corner. The constructor converts the dp radii to pixels once. transform() paints the source
 * through a shader onto a bitmap of the same size, and getId() gives Glide a cache key that
 * changes with the radii and the screen density.
 */
package com.lantelor.toylite.ui.customviews;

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

/**
 * Glide变换: 图片四个角分别按给定半径(dp)切成圆角。
 */
public class GlideRoundTransform extends BitmapTransformation {

    private final float[] radii;
    private final String id;

    /**
     * @param leftTop 左上角半径(dp)
     * @param rightTop 右上角半径(dp)
     * @param rightBottom 右下角半径(dp)
     * @param leftBottom 左下角半径(dp)
     */
    public GlideRoundTransform(Context context, float leftTop, float rightTop, float rightBottom, float leftBottom) {
        super(context);
        float d = context.getResources().getDisplayMetrics().density;
        // Path.addRoundRect takes x and y radii per corner, clockwise from top-left; 8dp at
        // density 2 becomes 16 pixels for both.
        radii = new float[]{leftTop * d, leftTop * d, rightTop * d, rightTop * d,
                rightBottom * d, rightBottom * d, leftBottom * d, leftBottom * d};
        // Density is part of the key because the pixel radii depend on it; otherwise a cached
        // result from another density could be reused.
        id = "GlideRoundTransform:" + leftTop + "," + rightTop + "," + rightBottom + "," + leftBottom + "," + d;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }
        // The result keeps the source's size, so the radii are in source pixels.
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        // A pooled bitmap is reused when one is available. ARGB_8888 keeps an alpha channel, so
        // the clipped corners can be transparent.
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, w, h), radii, Path.Direction.CW);
        // Only the inside of the rounded path is painted, so pixels outside the corners are not
        // drawn.
        canvas.drawPath(path, paint);
        return result;
    }

    @Override
    public String getId() {
        return id;
    }
}
