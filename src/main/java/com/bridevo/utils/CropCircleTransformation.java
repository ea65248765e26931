/*
 * Glide transformation that paints the centered square of the source as a filled circle through a
 * bitmap shader, then strokes a ring over the circle's edge. The output bitmap comes from Glide's
 * pool when a matching one is free and is newly allocated otherwise.
 */
package com.bridevo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that center-crops the image into a circle and draws a 1dp ring of the
 * given border color around it.
 */
public class CropCircleTransformation extends BitmapTransformation {

    private final int borderColor;
    private final float borderWidth;

    public CropCircleTransformation(Context context, int borderColor) {
        super(context);
        this.borderColor = borderColor;
        // Density is pixels per dp, so the ring is one dp wide, e.g. 3 px at density 3.
        this.borderWidth = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Moves the shader so the centered square starts at the canvas origin; e.g. a 300x200
        // source gives size 200 and a shift of -50 px in x and 0 in y.
        matrix.setTranslate(-(toTransform.getWidth() - size) / 2f, -(toTransform.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(borderColor);
        border.setStrokeWidth(borderWidth);
        // A stroke straddles its path, so radius minus half the width keeps the whole ring inside
        // the bitmap.
        canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border);
        return result;
    }

    @Override
    public String getId() {
        // Cache key of the transformation: it includes the color, which changes the output.
        return "CropCircleTransformation(borderColor=" + borderColor + ")";
    }
}
