package com.roomorama.caldroid;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.calendar.SwipeHelper;
import com.antonyt.infiniteviewpager.InfiniteViewPager;
import com.jalvidor.calendar.R;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

/**
 * A custom view for rendering the different view modes for the Caldroid Library.
 * This view also controls the function of the various ViewPagers that relate to each
 * view mode.
 */
public final class CaldroidView extends RelativeLayout implements SwipeHelper.SwipeListener {
    @Bind(R.id.weekday_gridview)
    protected GridView mWeekdayView;
    @Bind(R.id.months_infinite_pager)
    protected InfiniteViewPager mMonthViewPager;
    @Bind(R.id.weeks_infinite_pager)
    protected InfiniteViewPager mWeekViewPager;
    @Bind(R.id.months_pager_container)
    protected ViewGroup mMonthContainer;
    @Bind(R.id.week_pager_container)
    protected ViewGroup mWeekContainer;
    @Bind(R.id.month_date_footer)
    protected View mMonthDateFooter;
    @Bind(R.id.week_date_footer)
    protected View mWeekDateFooter;

    private AnimatorSet mAnimatorSet;
    private SwipeHelper mSwipeHelper;

    private DateTime mDate;
    private TimeZone mTimezone;

    /**
     * True from the start of a swipe or toggle animation until it ends or the swipe is cancelled;
     * while true, touches are not intercepted.
     */
    private boolean mTouchLocked = false;
    private boolean mAllowWeekView = true;
    private boolean mAllowMonthView;
    private boolean mPerformedInitialLayout = false;

    // Animation variables
    private ViewMode mCurrentViewMode = ViewMode.WEEK;
    /**
     * Bottom edge in the closed (week) state; the action bar height when week view is disabled.
     */
    private int mMinTranslation;
    /**
     * Bottom edge in the open (month) state, shortened for months with fewer than six rows.
     */
    private int mMaxTranslation;
    private int mActionBarSize;
    private float mPaddingFix;
    private Rect mClipBounds;

    /**
     * Full month translation captured at the initial layout, before adjusting for the
     * month's row count. Used as the clip bottom while opening.
     */
    private int mMaxTranslationLocked;

    private CaldroidListener mCallback;

    public CaldroidView(Context context) {
        this(context, null);
    }

    public CaldroidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources r = context.getResources();
        mPaddingFix = r.getDimension(R.dimen.date_picker_padding_fix);
        mSwipeHelper = new SwipeHelper(context, this);
        int[] attrArrayId = new int[] {R.attr.actionBarSize};
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrArrayId);
        // Becomes the closed height when week view is disabled; 0 if the theme does not define
        // actionBarSize.
        mActionBarSize = (int)ta.getDimension(0, 0f);
        ta.recycle();
    }

    public void setAllowMonthView(boolean isAllowed) {
        mAllowMonthView = isAllowed;
    }

    public void setAllowWeekView(boolean isAllowed) {
        mAllowWeekView = isAllowed;
    }

    public GridView getWeekdayGridView() {
        return mWeekdayView;
    }

    public InfiniteViewPager getMonthsViewPager() {
        return mMonthViewPager;
    }

    public InfiniteViewPager getWeeksViewPager() {
        return mWeekViewPager;
    }

    public float getCurrentBottomPosition() {
        return (mCurrentViewMode == ViewMode.WEEK)
                ? mMinTranslation
                : mMaxTranslation;
    }

    public void setCallback(CaldroidListener callback) {
        mCallback = callback;
    }

    /**
     * We want our own clipping implementation that will work regardless of SDK version.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void setClipBounds(Rect clipBounds) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            super.setClipBounds(clipBounds);
        }
        else if (clipBounds != null) {
            if (!clipBounds.equals(mClipBounds)) {
                if (mClipBounds == null) {
                    // Invalidate before storing the new bounds so the whole view is redrawn the
                    // first time clipping starts.
                    invalidate();
                    mClipBounds = new Rect(clipBounds);
                } else {
                    // Redraw the union of the old and new rects so that both the area being
                    // revealed and the area being hidden repaint.
                    invalidate(Math.min(mClipBounds.left, clipBounds.left),
                            Math.min(mClipBounds.top, clipBounds.top),
                            Math.max(mClipBounds.right, clipBounds.right),
                            Math.max(mClipBounds.bottom, clipBounds.bottom));
                    mClipBounds.set(clipBounds);
                }
            }
        } else {
            if (mClipBounds != null) {
                invalidate();
                mClipBounds = null;
            }
        }
    }

    /**
     * Again, we want our own clipping implementation to get consistent behavior across SDK
     * versions.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public Rect getClipBounds() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return super.getClipBounds();
        }
        else {
            // Return a copy so callers cannot change the stored bounds.
            return mClipBounds != null ? new Rect(mClipBounds) : null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        mMonthViewPager.setListener(new InfiniteViewPager.Listener() {
            @Override
            public void expandView(int oldRows, int newRows) {
                // Equal values mean the month already has the full height captured at layout, so
                // it cannot grow further.
                if (mMaxTranslationLocked != mMaxTranslation) {
                    int rowDifference = newRows - oldRows;

                    // If it grew, grow the max translation
                    switch (rowDifference) {
                        // Only a change of one or two rows is handled; any other difference leaves
                        // the height as it is.
                        case 1:
                            mMaxTranslation += mMonthViewPager.getRowHeight();
                            break;
                        case 2:
                            mMaxTranslation += 2 * mMonthViewPager.getRowHeight();
                            break;
                    }

                    // If it's in month mode, readjust the view positioning
                    if (mCurrentViewMode == ViewMode.MONTH && mCallback != null) {
                        mCallback.onMonthSizeChanged(mMaxTranslation);
                    }
                }
            }

            @Override
            public void shrinkView(int oldRows, int newRows) {
                // Unlike expandView, there is no guard here, so every shrink of one or two rows
                // lowers the maximum.
                int rowDifference = oldRows - newRows;

                // If it shrank, shrink the max translation
                switch (rowDifference) {
                    case 1:
                        mMaxTranslation -= mMonthViewPager.getRowHeight();
                        break;
                    case 2:
                        mMaxTranslation -= 2 * mMonthViewPager.getRowHeight();
                        break;
                }

                // If it's in month mode, readjust the view positioning
                if (mCurrentViewMode == ViewMode.MONTH && mCallback != null) {
                    mCallback.onMonthSizeChanged(mMaxTranslation);
                }
            }
        });
    }

    /**
     * After the entire layout has been drawn, steal the offsets to know where to move the entire
     * view off the screen
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Defaults are computed on the first layout only; later layouts keep the measured
        // translations.
        if (!mPerformedInitialLayout) {
            if (!mAllowWeekView) {
                mWeekContainer.setVisibility(View.GONE);
                mMonthContainer.setVisibility(View.VISIBLE);
            }
            initDefaults();

            // Move the view off the screen
            if (mCallback != null) {
                mCallback.onInitialLayout(mMinTranslation);
            }
            mPerformedInitialLayout = true;

            // Set the clip bounds
            Rect clipRect = new Rect(left, top, right, mMinTranslation);
            setClipBounds(clipRect);
        }
    }

    /**
     * We want to clip the drawing area when drawing the canvas.  Do so here.
     */
    @Override
    public void draw(@NonNull Canvas canvas) {
        // mClipBounds is only set below JELLY_BEAN_MR2; on newer versions the platform does the
        // clipping and this stays null.
        if (mClipBounds != null) {
            canvas.clipRect(mClipBounds);
        }
        super.draw(canvas);
    }

    // Swipe interface

    /**
     * Open the month view
     */
    @Override
    public void onSwipeDown() {
        // if we are allowed to show month view
        if (mCurrentViewMode == ViewMode.WEEK && mAllowMonthView) {
            mTouchLocked = true;
            animateOpen();
        }
    }

    /**
     * Collapse the month view
     */
    @Override
    public void onSwipeUp() {
        if (mCurrentViewMode == ViewMode.MONTH) {
            mTouchLocked = true;
            animateClosed();
        }
    }

    @Override
    public void onCancel() {
        mTouchLocked = false;
    }

    @Override
    public boolean isTouchLocked() {
        return mTouchLocked;
    }

    // Touch interface

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches are not intercepted while an animation holds the lock.
        return !mTouchLocked && mSwipeHelper.onTouchIntercept(ev); // swallow if touch is locked
    }
    
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        return mSwipeHelper.onTouchEvent(ev);
    }

    /**
     * Initialize the dimensions for the open/closed states of the view as well as initial
     * translation for off-screen animation
     */
    private void initDefaults() {
        // getY sums offsets up to the root, so both values are absolute positions minus the
        // padding fix.
        mMaxTranslation = (int) (getY(mMonthDateFooter) - mPaddingFix);
        mMinTranslation = mAllowWeekView ? (int) (getY(mWeekDateFooter) - mPaddingFix) : mActionBarSize;

        // Captured only the first time a positive value is seen, so it keeps the six-row height
        // even after rows are trimmed.
        if (mMaxTranslationLocked <= 0) {
            mMaxTranslationLocked = mMaxTranslation;
        }

        // Example: footer at 900, padding fix 10, row height 100. Six rows stay at 890, five rows
        // give 790 and four rows give 690.
        int rows = mMonthViewPager.getTotalRows();
        switch(rows) {
            case 4:
                mMaxTranslation -= (2 * mMonthViewPager.getRowHeight());
                break;
            case 5:
                mMaxTranslation -= mMonthViewPager.getRowHeight();
                break;
        }
    }

    private ObjectAnimator createViewHeightAnimation(int startHeight, final int height,
            int duration) {
        // ObjectAnimator finds setHeight on the helper by the name "height" through reflection;
        // renaming that method stops the animation from reaching the callback.
        ObjectAnimator animator = ObjectAnimator.ofInt(new OpenClosedAnimationHelper(), "height",
                startHeight, height);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Opening starts in WEEK mode: widen the clip to the full month height so the
                // growing grid is visible.
                if (mCurrentViewMode == ViewMode.WEEK) {
                    // Set the clip bounds
                    Rect clipRect = new Rect();
                    getDrawingRect(clipRect);
                    clipRect.bottom = mMaxTranslationLocked;
                    setClipBounds(clipRect);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The mode changes only in the set's end listener, which runs after this one, so
                // MONTH here means a close is finishing; clip to the closed height.
                if (mCurrentViewMode == ViewMode.MONTH) {
                    // Set the clip bounds
                    Rect clipRect = new Rect();
                    getDrawingRect(clipRect);
                    clipRect.bottom = height;
                    setClipBounds(clipRect);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // no-op
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // no-op
            }
        });
        return animator;
    }

    /**
     * Create the ObjectAnimator and return it. All it does is fade
     * in or fade out a particular view.
     */
    private ObjectAnimator createAlphaAnimation(@NonNull final View view,
            @NonNull final View otherView, final float alpha, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", alpha);

        animator.setDuration(duration);

        // Force the visibility of the views before and after animation.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Hide the other view
                otherView.setVisibility(View.INVISIBLE);
                // Only a fade-in makes the view visible at the start; the other view is hidden
                // right away in both directions.
                if (alpha == 1.0f) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A fully faded-out view is made INVISIBLE so it no longer shows.
                if (alpha == 0f) {
                    view.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // no-op
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // no-op
            }
        });

        return animator;
    }

    /**
     * Toggle between the week and month views
     */
    public void handleTitleClicked() {
        // Month mode can always close; week mode opens only if month view is allowed.
        if (mCurrentViewMode != ViewMode.WEEK || mAllowMonthView) {
            // if we are allowed to show month view
            cancelCurrentAnimation();
            // Cancelling above runs the end logic and flips the mode, so a click during an
            // animation reverses it.
            switch (mCurrentViewMode) {
                case WEEK:
                    animateOpen();
                    break;
                case MONTH:
                    animateClosed();
                    break;
            }
        }
    }

    /**
     * Handle any config changes
     */
    public void onChangeDate(DateTime date) {
        onChangeDateAndTimezone(date, mTimezone);
    }

    /**
     * Handle config changes
     */
    public void onChangeTimeZone(TimeZone timezone) {
        onChangeDateAndTimezone(mDate, timezone);
    }

    /**
     * Set all of the config variables
     */
    public void onChangeDateAndTimezone(DateTime date, TimeZone timezone) {
        // If either argument is null the whole update is ignored; onChangeDate does nothing until
        // a timezone has been set.
        if (date != null && timezone != null) {
            mDate = date;
            mTimezone = timezone;
        }
    }

    private static int getY(View v) {
        int top = 0;
        while (v != null) {
            // getY includes translation and is truncated to int at each level.
            top += (int)v.getY();
            if (v.getParent() instanceof View) {
                v = (View)v.getParent();
            } else {
                break;
            }
        }
        return top;
    }

    private void cancelCurrentAnimation() {
        // Only a started set is cancelled; its end listener, called after the cancel, applies the
        // target mode and releases the touch lock.
        if (mAnimatorSet != null && mAnimatorSet.isStarted()) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    /**
     * Responsible for the animation for opening the view
     */
    private void animateOpen() {
        final int startHeight = mMinTranslation;
        final int endHeight = mMaxTranslation;

        AnimatorSet animatorSet = new AnimatorSet();
        if (mAllowWeekView) {
            // Opening fades the month in while the height grows.
            animatorSet.play(createAlphaAnimation(mMonthContainer, mWeekContainer, 1.0f, 300))
                    .with(createViewHeightAnimation(startHeight, endHeight, 300));
        }
        else {
            animatorSet.play(createViewHeightAnimation(startHeight, endHeight, 300));
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mCallback != null) {
                    mCallback.onToggleDatePicker(/*open*/true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // The platform calls onAnimationEnd right after a cancel, so the end logic runs
                // there once.
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentViewMode = ViewMode.MONTH;
                mTouchLocked = false;
                mAnimatorSet = null;
                if (mCallback != null) {
                    mCallback.onViewAnimationEnd(endHeight);
                }
            }
        });
        mAnimatorSet = animatorSet;
        mAnimatorSet.start();
    }

    /**
     * Animate the view closed
     */
    private void animateClosed() {
        final int startHeight = mMaxTranslation;
        final int endHeight = mMinTranslation;

        AnimatorSet animatorSet = new AnimatorSet();
        if (mAllowWeekView) {
            // Closing shrinks the height first and only then fades the week back in.
            animatorSet.play(createViewHeightAnimation(startHeight, endHeight, 300))
                    .before(createAlphaAnimation(mWeekContainer, mMonthContainer, 1.0f, 300));
        }
        else {
            animatorSet.play(createViewHeightAnimation(startHeight, endHeight, 300));
        }

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mCallback != null) {
                    mCallback.onToggleDatePicker(/*open*/false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // The platform calls onAnimationEnd right after a cancel, so the end logic runs
                // there once.
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentViewMode = ViewMode.WEEK;
                mTouchLocked = false;
                mAnimatorSet = null;
                if (mCallback != null) {
                    mCallback.onViewAnimationEnd(endHeight);
                }
            }
        });
        mAnimatorSet = animatorSet;
        mAnimatorSet.start();
    }

    private final class OpenClosedAnimationHelper {
        public OpenClosedAnimationHelper() {
        }

        /**
         * Called on every animation frame with the interpolated height.
         */
        public void setHeight(int height) {
            if (mCallback != null) {
                mCallback.onViewHeightAnimated(height);
            }
        }
    }

    private static enum ViewMode {
        WEEK,
        MONTH;
    }
}
