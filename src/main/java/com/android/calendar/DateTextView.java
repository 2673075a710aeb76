package com.android.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalvidor.calendar.R;
import com.roomorama.caldroid.EventIndicator;

/**
 * <code>
 *   We only use this class to override the
 *   onDraw() method of @android.widget.TextView's
 *   to draw an event indicator dot under dates that
 *   have events.
 * </code>
 */
public class DateTextView extends TextView implements EventIndicator {

    /**
     * One Paint is shared by every cell, so each draw method sets alpha, color and style itself
     * before drawing.
     */
    private static final Paint sPaint = new Paint();
    private int mTotalEvents;
    private boolean mIsToday;
    private boolean mIsSelected;
    private boolean mIsPreviousMonth;
    private boolean mIsTablet;
    private float mEventIndicatorSpacing;
    private float mEventIndicatorMarginBottom;
    private float mSelectedDateStrokeWidth;
    private int mSelectedIndicatorRadius;
    private int mSelectedDateStrokeColor;
    private int mEventIndicatorColor;
    private int mEventIndicatorDimmedColor;

    public DateTextView(Context context) {
        super(context);
        init(context);
    }

    public DateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        Resources res = context.getResources();

        mIsTablet = res.getBoolean(R.bool.tablet_config);
        mSelectedIndicatorRadius = res.getDimensionPixelSize(R.dimen.selected_date_circle_radius);
        mEventIndicatorSpacing = res.getDimension(R.dimen.event_dot_spacing);
        mEventIndicatorMarginBottom = res.getDimension(R.dimen.event_dot_marginBottom);
        mSelectedDateStrokeWidth = res.getDimension(R.dimen.event_stroke_width);

        final int datePickerStyleId = ThemeManager.getStyleAttribResId(context, R.attr.datePickerStyle, -1);

        mSelectedDateStrokeColor = ThemeManager.getStyleAttribColorValue(context,
                datePickerStyleId,
                R.attr.datePickerSelectedDateStrokeColor,
                res.getColor(R.color.selected_date_color));

        mEventIndicatorColor = ThemeManager.getStyleAttribColorValue(context,
                datePickerStyleId,
                R.attr.datePickerEventIndicatorColor,
                Color.BLACK);

        mEventIndicatorDimmedColor = ThemeManager.getStyleAttribColorValue(context,
                datePickerStyleId,
                R.attr.datePickerEventIndicatorDimmedColor,
                Color.BLACK);
    }

    /**
     * Method for use with a @link{CalendarView}
     * @return Whether the current date has events.
     */
    @Override public boolean hasEvent() {
        return mTotalEvents > 0;
    }

    /**
     * Method for use with a @link{CalendarView}
     * @param isSelected Used to keep track of whether the current view
     *                   is the selected date.
     */
    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    /**
     * Method for use with a @link{CalendarView}
     * @param isToday Used to keep track of whether the current view
     *                is the "today".
     */
    public void setIsToday(boolean isToday) {
        mIsToday = isToday;
    }

    /**
     * Used to keep track of whether the current date should be
     * drawn dimmer, to represent a date in the previous month.
     * @param isPreviousMonth if this date belongs to the month shown in the back of the calendar
     */
    public void setIsPreviousMonth(boolean isPreviousMonth) {
        mIsPreviousMonth = isPreviousMonth;
    }

    /**
     * Method for use with a @link{CalendarView}
     * @param totalEvents Used to indicate the total number of events
     *                    shown by an event indicator.
     */
    @Override public void setTotalEvents(Integer totalEvents) {
        // A null count is treated as no events.
        mTotalEvents = (null != totalEvents) ? totalEvents : 0;
    }

    /**
     * Sets up the text and background properties for the cell.
     */
    @Override public void onDraw(@NonNull Canvas canvas) {

        // Today and selected both get the circle indicator. Event dots are drawn only when neither
        // applies, only when there is at least one event, and never on tablets.
        boolean hasSelection = mIsSelected || mIsToday;

        if (!hasSelection && mTotalEvents > 0 && !mIsTablet) {
            drawEventIndicators(canvas);
        }
        else if (hasSelection) {
            drawSelectedIndicator(canvas);
        }
        // The indicator is drawn first so the date text ends up on top of it.
        super.onDraw(canvas);
    }

        /**
     * Draws the event indicators at the bottom of the date view
     * @param canvas canvas to draw with
     */
    private void drawEventIndicators(final Canvas canvas) {
        sPaint.setAlpha(255);
        sPaint.setAntiAlias(true);
        // change color if the date is displayed underneath another one
        sPaint.setColor(!mIsPreviousMonth ? mEventIndicatorColor : mEventIndicatorDimmedColor);
        sPaint.setTextAlign(Align.CENTER);
        sPaint.setStyle(Style.FILL);

        final float eventIndicatorRadius = getContext().getResources()
                .getDimension(R.dimen.event_dot_radius);

        // Each dot's centre sits one radius plus the bottom margin above the view's bottom, so the
        // dot's lower edge is exactly the margin above it.
        final float eventCircleY = getHeight() - eventIndicatorRadius - mEventIndicatorMarginBottom;
        // Only 1 and 2 have their own layouts. Every count of 3 or more draws the same three dots,
        // and 0 or less never reaches here.
        switch (mTotalEvents) {
            // draws a maximum of 3 dots only
            case 1: {
                canvas.drawCircle(getWidth() / 2, eventCircleY, eventIndicatorRadius, sPaint);
                break;
            }
            case 2: {
                // getWidth() / 2 is integer division, so a 41 px width centres at 20. The two dots
                // sit twice the spacing apart.
                final float xLeft = (getWidth() / 2) - mEventIndicatorSpacing;
                final float xRight = (getWidth() / 2) + mEventIndicatorSpacing;

                canvas.drawCircle(xLeft, eventCircleY, eventIndicatorRadius, sPaint);
                canvas.drawCircle(xRight, eventCircleY, eventIndicatorRadius, sPaint);
                break;
            }
            default: {
                // With width 40 and spacing 3, the dots fall at x = 20, 14 and 26.
                float xMiddle = (getWidth() / 2);
                final float xLeft = (getWidth() / 2) - mEventIndicatorSpacing * 2;
                final float xRight = (getWidth() / 2) + mEventIndicatorSpacing * 2;
                canvas.drawCircle(xMiddle, eventCircleY, eventIndicatorRadius, sPaint);
                canvas.drawCircle(xLeft, eventCircleY, eventIndicatorRadius, sPaint);
                canvas.drawCircle(xRight, eventCircleY, eventIndicatorRadius, sPaint);
            }
        }
    }

    /**
     * Draw the indicator for the selected date and today
     * @param canvas canvas to draw with
     */
    private void drawSelectedIndicator(final Canvas canvas) {
        sPaint.setAlpha(255);
        sPaint.setAntiAlias(true);
        sPaint.setColor(mSelectedDateStrokeColor);
        // Today gets an outlined ring and a selected date gets a filled disc.
        sPaint.setStyle(mIsToday? Style.STROKE : Style.FILL);

        // Stroke width applied only for "today" case
        if (mIsToday) {
            // Stroke width only affects STROKE style, which is used only for today.
            sPaint.setStrokeWidth(mSelectedDateStrokeWidth);
        }

        // The circle is centred in the view, using integer halves of width and height.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, mSelectedIndicatorRadius, sPaint);
    }
}
