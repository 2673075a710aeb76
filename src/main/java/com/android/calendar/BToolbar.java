package com.android.calendar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jalvidor.calendar.R;

/**
 * This is an extension of the {@link android.support.v7.widget.Toolbar} used to allow for the
 * implementation of swiping gesture functionality and other user interactions not offered by
 * the provided support library implementation.
 */
public final class BToolbar extends Toolbar implements View.OnClickListener, SwipeHelper.SwipeListener {

    /**
     * This is the direction the title caret currently points. DOWN is the default, and
     * toggleDatePicker flips it.
     */
    private enum Direction {
        UP,
        DOWN
    }

    /* Boolean to lock out the touch event handling. */
    private boolean mTouchLocked = true;

    /* Instance of our swipe helper class. */
    private SwipeHelper mSwipeHelper;

    /* Interface to relay the click event on the title. */
    private onTitleClickedListener mOnTitleClickedListener;

    /* Track which way the drop down indicator has to animate */
    private Direction mDatePickerToggleDirection = Direction.DOWN;
    /* Animation time for the drop down indicator. */
    private static long sAnimDuration;
    /* boolean to ensure we only need to get the anim duration once per app run. */
    private static boolean sInit = false;

    @Bind(R.id.actionbar_title)
    protected TextView mActionBarTitleTextView;

    @Bind(R.id.title_dropdown)
    protected ImageView mDatePickerToggleImage;

    public BToolbar(Context context) {
        super(context);
        init(context);
    }

    public BToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mSwipeHelper = new SwipeHelper(context, this);
        // Get an instance of shortAnimTime for use in animations.
        if (!sInit) {
            sAnimDuration = context.getResources().getInteger(
                    android.R.integer.config_shortAnimTime);
            sInit = true;
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // This should find all toolbar specific views.
        ButterKnife.bind(this);
        // Also, if the dark menu is set, we'll need to update the title drop down indicator
        // to ensure it's still visible on a white background.
        boolean useDarkMenuItems = ThemeManager.getInstance(getContext())
                .getStyleAttribBooleanValue(getContext(), R.attr.useDarkMenuIcons);
        if (useDarkMenuItems) {
            mDatePickerToggleImage.setImageResource(R.drawable.ic_arrow_drop_down_dark);
        }
    }

    @Override
    public void onSwipeDown() {
        // Only a swipe matching the caret direction acts. Touch stays locked until a caret
        // animation ends or toggleTitleClick(true) is called, so one swipe fires once.
        if (mDatePickerToggleDirection == Direction.DOWN) {
            // prevent this from firing again until touch handling is unlocked.
            mTouchLocked = true;
            onTitleClicked();
        }
    }

    @Override
    public void onSwipeUp() {
        if (mDatePickerToggleDirection == Direction.UP) {
            // prevent this from firing again until touch handling is unlocked.
            mTouchLocked = true;
            onTitleClicked();
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public boolean isTouchLocked() {
        return mTouchLocked;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull final MotionEvent ev) {
        // we are interested in intercept touch events iff we aren't locked and were able to intercept
        return !mTouchLocked && mSwipeHelper.onTouchIntercept(ev);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        return mSwipeHelper.onTouchEvent(ev);
    }

    /**
     * Toggle the ability to receive touch events on the title view and change the visibility of
     * the title drop down indicator.
     *
     * @param enable Flag indicating if the app should be allowed to receive touch events.
     */
    public void toggleTitleClick(boolean enable) {
        mTouchLocked = !enable;
        // Disabling removes the click listener and hides the caret; enabling restores both.
        findViewById(R.id.title_layout).setOnClickListener(enable ? this : null);
        mDatePickerToggleImage.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the title for the toolbar.
     *
     * @param title Text to be set as the title in the toolbar.
     */
    public void setActionBarTitle(CharSequence title) {
        mActionBarTitleTextView.setText(title);
    }

    /**
     * Toggle the drop down caret in the toolbar..
     */
    public void toggleDatePicker() {
        RotateAnimation animation = null;
        // Each toggle rotates the caret 180 degrees about its center. setFillAfter keeps the final
        // angle after the animation.
        switch (mDatePickerToggleDirection) {
            case UP:
                animation = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                mDatePickerToggleDirection = Direction.DOWN;
                break;
            case DOWN:
                animation = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                mDatePickerToggleDirection = Direction.UP;
                break;
        }
        animation.setDuration(sAnimDuration);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of the animation re-enables swipe and intercept handling.
                mTouchLocked = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mDatePickerToggleImage.startAnimation(animation);
    }

    /**
     * Reset the drop down caret to it's default "down" position should the date picker be closed.
     */
    public void resetDatePickerState() {
        // This does nothing when the caret already points down.
        if (mDatePickerToggleDirection == Direction.UP) {
            toggleDatePicker();
        }
    }

    public interface onTitleClickedListener {
        void onTitleClicked();
    }

    public void setOnTitleClickedListener(onTitleClickedListener l) {
        mOnTitleClickedListener = l;
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.title_layout:
                onTitleClicked();
                break;
        }
    }

    /**
     * Relay the title click event to any listeners.
     */
    private void onTitleClicked() {
        if (mOnTitleClickedListener != null) {
            mOnTitleClickedListener.onTitleClicked();
        }
    }
}
