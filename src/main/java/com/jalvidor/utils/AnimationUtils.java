/*
 * Builds and starts Android property animations that swap one view for another by fading,
 * optionally sliding the main view sideways. Callers use transitionIn or transitionOut, which pack
 * their arguments into an immutable Config, or build a Config themselves and pass it to
 * transition. transition waits until the primary view has been measured, then picks animators from
 * getAnimator by transition type, slide flag and whether a second view exists. It plays them
 * together in one AnimatorSet and notifies a listener at the end. Visibility changes ride on
 * fade-out listeners, and platform animation durations are read once and cached in static fields.
 */
package com.jalvidor.utils;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Static utilities for animations.
 */
public final class AnimationUtils {

    /**
     * Cached platform animation durations in milliseconds; -1 means not yet read, and the first
     * getter call loads the value from the given context's resources.
     */
    private static int sLongAnimTime = -1;
    private static int sMediumAnimTime = -1;
    private static int sShortAnimTime = -1;

    /**
     * Direction of a transition: IN brings the primary view on screen, OUT takes it off.
     */
    public enum Transition {
        IN,
        OUT
    }

    /**
     * Starts an animation of viewB transitioning into the activity
     * and fades out viewA.
     * @param context instance of the activity
     * @param viewA view to fade out
     * @param viewB view to fade in
     * @param includeSlideAnimation do a slide animation in addition to fading
     * @param animatorListener animator listener if required
     * @param listener listener for the Transition animation
     */
    public static void transitionIn(Context context, View viewA, View viewB, boolean includeSlideAnimation,
                                    Animator.AnimatorListener animatorListener, TransitionListener listener) {
        // viewB becomes the primary view and viewA the other view; no duration is set, so the
        // Config keeps 0 and each animator uses its own default length.
        AnimationUtils.transition(context, new Config.Builder()
                .setTransitionType(Transition.IN)
                .setOtherView(viewA)
                .setPrimaryView(viewB)
                .setIncludeSlideAnimation(includeSlideAnimation)
                .setAnimatorListener(animatorListener)
                .setTransitionListener(listener)
                .build());
    }

    /**
     * Starts an animation of viewB transitioning out of the activity
     * and fades viewA into the activity.
     * @param context instance of the activity
     * @param viewA view to fade in
     * @param viewB view to fade out
     * @param includeSlideAnimation do a slide animation in addition to fading
     * @param animatorListener animator listener if required
     * @param listener listener for the Transition animation
     */
    public static void transitionOut(Context context, View viewA, View viewB, boolean includeSlideAnimation,
                                     Animator.AnimatorListener animatorListener, TransitionListener listener) {
        // As in transitionIn, viewB is the primary view, here the one being removed; viewA, if not
        // null, fades in in its place.
        AnimationUtils.transition(context, new Config.Builder()
                .setTransitionType(Transition.OUT)
                .setOtherView(viewA)
                .setPrimaryView(viewB)
                .setIncludeSlideAnimation(includeSlideAnimation)
                .setAnimatorListener(animatorListener)
                .setTransitionListener(listener)
                .build());
    }

    /**
     * Listens for layout changes to delay a transition
     */
    private static void delayTransition(final Context context, final Config config) {
        // Without a primary view there is nothing to wait on, so the transition is dropped without
        // notice.
        if (config.primaryView != null) {
            final ViewTreeObserver viewTreeObserver = config.primaryView.getViewTreeObserver();
            // Adding a listener to an observer that is no longer alive throws
            // IllegalStateException, so a dead observer also drops the transition.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            @SuppressLint("NewApi")
                            public void onGlobalLayout() {
                                // The listener removes itself before retrying so it runs once; the
                                // observer is fetched again from the view because the one captured
                                // earlier may no longer be alive.
                                config.primaryView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                // Re-enters transition; if the view still measures zero wide,
                                // another one-shot listener is registered and the wait continues.
                                transition(context, config);
                            }
                        });
            }
        }
    }

    /**
     * Starts an animation of a transition based on the provided config
     */
    public static void transition(final Context context, final Config config) {
        if (config == null) {
            throw new IllegalArgumentException("Configuration can not be null");
        }
        AnimatorSet set = new AnimatorSet();

        // The view has not been laid out yet, so listen for layout and re-run the setup
        if (config.primaryView.getMeasuredWidth() == 0) {
            // The layout listener calls transition again once layout has happened.
            delayTransition(context, config);
            // Returning here discards the empty set; nothing starts until the layout callback runs
            // transition again.
            return;
        }
        // Every branch plays its animators together through with(), so fades and slides share a
        // start time; which ones are added depends on the slide flag and on whether otherView is
        // set.
        switch (config.transitionType) {
            case IN:
                if (config.includeSlideAnimation) {
                    // The other view fades out, and its fade-out listener makes the primary view
                    // VISIBLE at the start and sets the other view GONE at the end, while the
                    // primary view fades in and slides to translationX 0.
                    set.play(getAnimator(context, AnimatorType.FADE_OUT, config.otherView, config.primaryView, config.animationDuration))
                            .with(getAnimator(context, AnimatorType.FADE_IN, config.primaryView, null, config.animationDuration))
                            .with(getAnimator(context, AnimatorType.SLIDE_IN, config.primaryView, null, config.animationDuration));
                } else {
                    if (config.otherView != null) {
                        set.play(getAnimator(
                                context, AnimatorType.FADE_OUT, config.otherView,
                                config.primaryView, config.animationDuration)
                        ).with(getAnimator(
                                context, AnimatorType.FADE_IN, config.primaryView,
                                null, config.animationDuration)
                        );
                    } else {
                        // With no other view there is no fade-out listener to reveal the primary
                        // view, so this fade-in gets its own listener that sets it VISIBLE when it
                        // starts.
                        Animator anim = getAnimator(
                                context, AnimatorType.FADE_IN, config.primaryView,
                                null, config.animationDuration);
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                config.primaryView.setVisibility(View.VISIBLE);
                            }
                        });
                        set.play(anim);
                    }
                }
                break;
            case OUT:
                if (config.includeSlideAnimation) {
                    if (config.otherView != null) {
                        // The primary view fades out and slides right by its measured width; its
                        // fade-out listener shows the other view, which fades in, and sets the
                        // primary view GONE at the end.
                        set.play(getAnimator(context, AnimatorType.FADE_OUT, config.primaryView, config.otherView, config.animationDuration))
                                .with(getAnimator(context, AnimatorType.FADE_IN, config.otherView, null, config.animationDuration))
                                .with(getAnimator(context, AnimatorType.SLIDE_OUT, config.primaryView, null, config.animationDuration));
                    } else {
                        // Alone, the primary view only fades and slides away, ending GONE.
                        set.play(getAnimator(context, AnimatorType.FADE_OUT, config.primaryView, null, config.animationDuration))
                                .with(getAnimator(context, AnimatorType.SLIDE_OUT, config.primaryView, null, config.animationDuration));
                    }
                } else {
                    if (config.otherView != null) {
                        set.play(getAnimator(
                                context, AnimatorType.FADE_OUT, config.primaryView,
                                config.otherView, config.animationDuration)
                        ).with(getAnimator(context, AnimatorType.FADE_IN, config.otherView,
                                null, config.animationDuration));
                    } else {
                        // With no slide and no other view, the set holds a single fade-out that
                        // leaves the primary view GONE.
                        set.play(getAnimator(
                                context, AnimatorType.FADE_OUT, config.primaryView, null, config.animationDuration));
                    }
                }
                break;
        }

        // A caller-supplied animatorListener replaces the default one, so in that case
        // transitionListener is never called.
        if (config.animatorListener != null) {
            set.addListener(config.animatorListener);
        } else {
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // transitionListener is optional; with neither listener set, the animation
                    // simply runs.
                    if (config.transitionListener != null) {
                        config.transitionListener.onAnimationEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        set.start();
    }

    /**
     * Returns an animator of type provided. Currently supports fading in and out and sliding in and out.
     */
    public static Animator getAnimator(Context context, AnimatorType type,
                                       final View targetView, final View otherView, int duration) {
        // Inflated fade animators have no target until setTarget below; the slide animators are
        // created with one.
        Animator anim = null;
        switch (type) {
            case FADE_IN:
                anim = AnimatorInflater.loadAnimator(context, android.R.animator.fade_in);
                break;
            case FADE_OUT:
                anim = AnimatorInflater.loadAnimator(context, android.R.animator.fade_out);
                // FADE_OUT also swaps visibility: otherView, if given, becomes VISIBLE as the fade
                // starts, and targetView becomes GONE when it ends, so the faded view stops taking
                // layout space.
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (otherView != null) {
                            otherView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (targetView != null) {
                            targetView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                break;
            case SLIDE_IN:
                // Animates only toward 0 from the view's current translationX, so the view must
                // already be offset for any visible movement; a view already at 0 stays still.
                anim = ObjectAnimator.ofFloat(targetView, "translationX", 0f);
                anim.setDuration(getMediumAnimationTime(context));
                break;
            case SLIDE_OUT:
                // The end value is the view's measured width, so it moves right by exactly its own
                // width; a 720-pixel-wide view ends at translationX 720.
                anim = ObjectAnimator.ofFloat(targetView, "translationX",
                        targetView.getMeasuredWidth());
                // The medium platform duration is the default for slides; a positive duration
                // argument replaces it below.
                anim.setDuration(getMediumAnimationTime(context));
                break;
        }
        // A positive duration overrides the animator's own duration
        if (duration > 0) {
            anim.setDuration(duration);
        }
        // Binds the inflated fade animators to the view; for the slide animators it repeats the
        // target they were created with.
        anim.setTarget(targetView);
        return anim;
    }

    /**
     * Returns the duration time of a long animation.
     * @return time in ms
     */
    public static int getLongAnimationTime(Context context) {
        // Only the first call reads the resource; later calls return the cached value and ignore
        // the context passed in.
        if (sLongAnimTime == -1) {
            final Resources res = context.getResources();
            sLongAnimTime = res.getInteger(android.R.integer.config_longAnimTime);
        }

        return sLongAnimTime;
    }

    /**
     * Returns the duration time of a medium animation.
     * @return time in ms
     */
    public static int getMediumAnimationTime(Context context) {
        // Same caching as the long time, for the medium duration used by the slide animators.
        if (sMediumAnimTime == -1) {
            final Resources res = context.getResources();
            sMediumAnimTime = res.getInteger(android.R.integer.config_mediumAnimTime);
        }

        return sMediumAnimTime;
    }

    /**
     * Returns the duration time of a short animation.
     * @return time in ms
     */
    public static int getShortAnimationTime(Context context) {
        // Same caching as the long time, for the short platform duration.
        if (sShortAnimTime == -1) {
            final Resources res = context.getResources();
            sShortAnimTime = res.getInteger(android.R.integer.config_shortAnimTime);
        }

        return sShortAnimTime;
    }

    /**
     * Different types of animators we can create from this utility.
     */
    public enum AnimatorType {
        /**
         * Fades in a single view
         */
        FADE_IN,

        /**
         * Fades out a single view
         */
        FADE_OUT,

        /**
         * Moves the target's translationX to 0.
         */
        SLIDE_IN,

        /**
         * Moves the target's translationX to its measured width.
         */
        SLIDE_OUT
    }

    /**
     * Called once when a transition's AnimatorSet ends, and only when its Config has no
     * animatorListener.
     */
    public interface TransitionListener {
        void onAnimationEnd();
    }

    /**
     * Immutable parameters for transition, built only through Builder; the constructor copies
     * every field, so later changes to the Builder leave a built Config unchanged.
     */
    public static class Config {
        // The transition parameters, wrapped up in a builder pattern
        private final Animator.AnimatorListener animatorListener;
        private final Transition transitionType;
        private final TransitionListener transitionListener;
        private final View primaryView;
        private final View otherView;
        private final boolean includeSlideAnimation;
        private final int animationDuration;

        private Config(Builder builder) {
            animatorListener = builder.animatorListener;
            transitionType = builder.transitionType;
            transitionListener = builder.transitionListener;
            primaryView = builder.primaryView;
            otherView = builder.otherView;
            includeSlideAnimation = builder.includeSlideAnimation;
            animationDuration = builder.animationDuration;
        }

        /**
         * Unset fields keep Java defaults: null views and listeners, no slide, duration 0. A
         * primary view and transition type must be set before the Config reaches transition, which
         * reads both unconditionally.
         */
        public static class Builder {
            private Animator.AnimatorListener animatorListener;
            private Transition transitionType;
            private TransitionListener transitionListener;
            private View primaryView;
            private View otherView;
            private boolean includeSlideAnimation;
            /**
             * A value of 0 or less keeps each animator's default duration; only a positive value
             * overrides it.
             */
            private int animationDuration;


            public Builder setPrimaryView(View primaryView) {
                this.primaryView = primaryView;
                return this;
            }

            public Builder setOtherView(View otherView) {
                this.otherView = otherView;
                return this;
            }

            public Builder setTransitionType(Transition transitionType) {
                this.transitionType = transitionType;
                return this;
            }

            public Builder setAnimatorListener(Animator.AnimatorListener animatorListener) {
                this.animatorListener = animatorListener;
                return this;
            }

            public Builder setTransitionListener(TransitionListener transitionListener) {
                this.transitionListener = transitionListener;
                return this;
            }

            public Builder setIncludeSlideAnimation(boolean includeSlideAnimation) {
                this.includeSlideAnimation = includeSlideAnimation;
                return this;
            }

            public Builder setAnimationDuration(int duration) {
                this.animationDuration = duration;
                return this;
            }

            /**
             * Each call makes a new Config from the current values, so one Builder can produce
             * several configs.
             */
            public Config build() {
                return new Config(this);
            }
        }
    }
}
