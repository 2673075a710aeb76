package com.android.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.jalvidor.calendar.R;

/**
 * Draws a filled line along the bottom edge of the bounds with a circle at its left end, centred
 * vertically on the line.
 */
public class CurrentTimeLineDrawable extends Drawable {
    // Static variables for the shared state between all instances of this Drawable
    private static final Paint sPaint = new Paint();
    private static int sLineColor;
    private static int sCircleColor;
    /**
     * Colors are read only by the first instance and then reused by all later ones, even if those
     * are built with a different Context.
     */
    private static boolean sInit = false;

    // Invariant class members
    private final float mCircleRadius;
    private final int mLineHeight;

    public CurrentTimeLineDrawable(Context context) {
        Resources res = context.getResources();

        mLineHeight = res.getDimensionPixelSize(R.dimen.currentTime_line_height);
        mCircleRadius = res.getDimension(R.dimen.currentTime_circle_radius);

        // The Paint is static, so this reset and any setAlpha call affect every instance.
        sPaint.setAlpha(255);
        sPaint.setStyle(Paint.Style.FILL);

        if (!sInit) {
            sLineColor = res.getColor(R.color.currentTime_line);
            sCircleColor = res.getColor(R.color.currentTime_circle);
            sInit = true;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        sPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // This drawable is not for use with a color filter, so return empty
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // setColor also sets the paint's alpha, so the alpha given to setAlpha is put back after it
        final int alpha = sPaint.getAlpha();

        sPaint.setColor(sLineColor);
        sPaint.setAlpha(alpha);
        canvas.drawRect(bounds.left, bounds.bottom - mLineHeight, bounds.right, bounds.bottom, sPaint);

        sPaint.setColor(sCircleColor);
        sPaint.setAlpha(alpha);
        sPaint.setAntiAlias(true);
        // The centre x of left plus radius makes the circle touch bounds.left. mLineHeight / 2 is
        // integer division, so a 3 px line puts the centre 1 px above the bottom.
        canvas.drawCircle(bounds.left + mCircleRadius, bounds.bottom - mLineHeight / 2, mCircleRadius, sPaint);
    }
}
