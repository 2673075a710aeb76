/*
 * Drives AnimationUtils.transitionIn and transitionOut on two 720-pixel-wide sibling views in a
 * Robolectric activity, then lets the main looper run the animations to their end before checking
 * visibility, translation, alpha and how often the listener fired. The listener only counts
 * completions in mEnds; JUnit makes a new instance per test, so each test counts from zero.
 */
package com.jalvidor.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnimationUtilsTest {

    private Activity mActivity;
    private FrameLayout mRoot;
    private View mViewA;
    private View mViewB;
    private int mEnds;
    private final AnimationUtils.TransitionListener mListener = () -> mEnds++;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mRoot = new FrameLayout(mActivity);
        mViewA = new View(mActivity);
        mViewB = new View(mActivity);
        // The 720-pixel width matters: the slide tests expect the hidden view to end translated by
        // exactly this width.
        mRoot.addView(mViewA, new FrameLayout.LayoutParams(720, 100));
        mRoot.addView(mViewB, new FrameLayout.LayoutParams(720, 100));
        mActivity.setContentView(mRoot);
    }

    /**
     * Two seconds of looper time is taken to outlast every animation and pending layout pass the
     * transitions start.
     */
    private void finishAnimations() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void transitionOutWithSlideHidesThePrimaryAndShowsTheOther() {
        // Runs the first layout pass so both views have sizes before the transition reads them.
        finishAnimations();
        mViewA.setVisibility(View.GONE);

        // With the slide flag, transitionOut is expected to hide the second view by sliding it one
        // width to the right and to show the first, which was GONE before.
        AnimationUtils.transitionOut(mActivity, mViewA, mViewB, true, null, mListener);
        finishAnimations();

        assertEquals(View.GONE, mViewB.getVisibility());
        assertEquals(View.VISIBLE, mViewA.getVisibility());
        assertEquals(720f, mViewB.getTranslationX(), 0f);
        assertEquals(1, mEnds);
    }

    @Test
    public void transitionInWithSlideBringsThePrimaryBack() {
        finishAnimations();
        mViewB.setVisibility(View.GONE);
        mViewB.setTranslationX(720f);

        // Starting from a view parked at 720 and hidden, transitionIn should bring it back to 0 at
        // full alpha and hide the first view.
        AnimationUtils.transitionIn(mActivity, mViewA, mViewB, true, null, mListener);
        finishAnimations();

        assertEquals(View.VISIBLE, mViewB.getVisibility());
        assertEquals(View.GONE, mViewA.getVisibility());
        assertEquals(0f, mViewB.getTranslationX(), 0f);
        assertEquals(1f, mViewB.getAlpha(), 0f);
        assertEquals(1, mEnds);
    }

    @Test
    public void transitionsWithoutSlideOrOtherViewOnlyFade() {
        finishAnimations();
        mViewB.setVisibility(View.INVISIBLE);

        // With no first view and no slide, only the second view's visibility changes and its
        // translation stays 0; the listener still fires once per call, giving 2 after both.
        AnimationUtils.transitionIn(mActivity, null, mViewB, false, null, mListener);
        finishAnimations();
        assertEquals(View.VISIBLE, mViewB.getVisibility());

        AnimationUtils.transitionOut(mActivity, null, mViewB, false, null, mListener);
        finishAnimations();
        assertEquals(View.GONE, mViewB.getVisibility());
        assertEquals(0f, mViewB.getTranslationX(), 0f);
        assertEquals(2, mEnds);
    }

    @Test
    public void aViewLaidOutLateTransitionsOnceAfterLayout() {
        // Nothing has been measured yet: the transition waits for the layout pass.
        AnimationUtils.transitionOut(mActivity, mViewA, mViewB, true, null, mListener);
        // Here no finishAnimations ran before the call, so the views had no size yet; the expected
        // 720 and single listener call show the transition ran once, after layout.
        finishAnimations();

        assertEquals(View.GONE, mViewB.getVisibility());
        assertEquals(720f, mViewB.getTranslationX(), 0f);
        assertEquals(1, mEnds);
    }
}
