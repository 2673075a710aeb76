/*
 * Drawable that paints a filled bar along the bottom edge of its bounds; the bar's thickness comes
 * from a dimension resource.
 */
package com.roomorama.caldroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.jalvidor.calendar.R;

/**
 * An UnderlineDrawable draws the underline style of a View as opposed to having the
 * View itself draw the line.
 */
public class UnderlineDrawable extends Drawable {
    /**
     * One Paint is shared by every instance, so each constructor's color and any setAlpha call
     * apply to all underlines drawn afterwards.
     */
    private static final Paint sPaint;
    private final int mHeight;

    static {
        sPaint = new Paint();
    }

    public UnderlineDrawable(Context context, int color) {
        mHeight = context.getResources().getDimensionPixelSize(R.dimen.today_underline_height);
        sPaint.setAlpha(255);
        sPaint.setColor(color);
        sPaint.setTextAlign(Paint.Align.CENTER);
        sPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void setAlpha(int alpha) {
        sPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // no-op
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The bar runs from x 0 to bounds.right and covers the last mHeight pixels: with a bounds
        // bottom of 100 and a height of 4, it fills y 96 to 100.
        canvas.drawRect(0, bounds.bottom - mHeight, bounds.right, bounds.bottom, sPaint);
    }
}
