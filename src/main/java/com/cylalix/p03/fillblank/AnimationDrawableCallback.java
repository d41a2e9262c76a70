/*
 * Passes every callback of one AnimationDrawable on to a view and watches its redraws to learn
 * when a one-shot run ends. invalidateDrawable redraws the view first, then compares the frame now
 * shown with the last frame. On the first match it posts the completion through the view's own
 * scheduling, delayed by the last frame's duration. The constructor also replaces any tag the view
 * already had.
 */
package com.cylalix.p03.fillblank;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

/**
 * Set with setCallback on an AnimationDrawable shown by a view. Every call of the drawable goes on
 * to the view, so the frames keep running and showing. When a one-shot animation has shown its
 * last frame for that frame's duration, onAnimationComplete is called once.
 */
public abstract class AnimationDrawableCallback implements Drawable.Callback {
    protected View mWrappedCallback;
    private final AnimationDrawable mAnimationDrawable;
    /**
     * Set on the first sighting of the last frame and never cleared, so later redraws of that
     * frame schedule nothing more and one instance reports one end.
     */
    private boolean mEnding = false;

    public AnimationDrawableCallback(AnimationDrawable animationDrawable, View view) {
        mAnimationDrawable = animationDrawable;
        mWrappedCallback = view;
        // A drawable holds its callback only weakly, so the view keeps this one reachable.
        view.setTag(this);
    }

    public abstract void onAnimationComplete();

    @Override
    public void invalidateDrawable(Drawable who) {
        mWrappedCallback.invalidateDrawable(who);
        // With five frames, last is 4, and the end fires getDuration(4) ms after frame 4 is first
        // seen.
        int last = mAnimationDrawable.getNumberOfFrames() - 1;
        // This is an identity check against the exact frame object at index last. A looping
        // animation never qualifies, because isOneShot must be true.
        if (!mEnding && mAnimationDrawable.isOneShot() && who.getCurrent() == mAnimationDrawable.getFrame(last)) {
            mEnding = true;
            // Scheduled through the view, so it is dropped with the drawable if the view lets go.
            mWrappedCallback.scheduleDrawable(who, new Runnable() {
                @Override
                public void run() {
                    onAnimationComplete();
                }
            }, SystemClock.uptimeMillis() + mAnimationDrawable.getDuration(last));
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        mWrappedCallback.scheduleDrawable(who, what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        mWrappedCallback.unscheduleDrawable(who, what);
    }
}
