/*
 * Classifies a gesture as a vertical swipe by comparing each position with where the finger went
 * down. onTouchIntercept and onTouchEvent share the down point and the mSwiping flag. ACTION_DOWN
 * must pass through either method first to set the origin that later moves are measured from. An
 * up event reports the direction or a cancel, then clears the flag.
 */
package com.android.calendar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Tells a view's vertical swipes apart from its other touches. A gesture that moves vertically
 * further than the touch slop, and more than sideways, is a swipe: when it ends the listener hears
 * onSwipeDown or onSwipeUp; any other gesture ends in onCancel. Nothing is reported while the
 * listener's touch is locked.
 */
public class SwipeHelper {

    public interface SwipeListener {
        void onSwipeDown();

        void onSwipeUp();

        void onCancel();

        boolean isTouchLocked();
    }

    private final SwipeListener mListener;
    /**
     * Scaled to the screen density, in pixels.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;

    public SwipeHelper(Context context, SwipeListener listener) {
        mListener = listener;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * @return true once the gesture has become a vertical swipe, so that the view takes it over
     * from its children
     */
    public boolean onTouchIntercept(MotionEvent ev) {
        // While locked, no state is updated, so a gesture that started before the lock keeps its
        // old down point.
        if (mListener.isTouchLocked()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            // Each new gesture starts from a clean state at its own down point.
            mSwiping = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = Math.abs(ev.getY() - mDownY);
            // Recomputed on every move, so a gesture can stop being a swipe again: with a slop of
            // 16, dy 20 and dx 10 is a swipe, while dy 20 and dx 25 is not.
            mSwiping = dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX);
        }
        return mSwiping;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (mListener.isTouchLocked()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                onTouchIntercept(ev);
                break;
            case MotionEvent.ACTION_UP:
                // The up position is also evaluated, so it is where the finger lifts that decides
                // whether this was a swipe.
                onTouchIntercept(ev);
                if (!mSwiping) {
                    mListener.onCancel();
                } else if (ev.getY() > mDownY) {
                    mListener.onSwipeDown();
                } else {
                    mListener.onSwipeUp();
                }
                // Cleared so the next gesture cannot inherit a swipe.
                mSwiping = false;
                break;
            // Any other action, such as ACTION_CANCEL or a second pointer, ends the gesture as a
            // cancel.
            default:
                mListener.onCancel();
                mSwiping = false;
                break;
        }
        // While not locked, every event is consumed, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }
}
