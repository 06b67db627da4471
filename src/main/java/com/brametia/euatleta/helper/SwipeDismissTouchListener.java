/*
 * Swipe-to-dismiss for one view. ACTION_DOWN records the start x and starts a VelocityTracker only
 * when the callbacks allow dismissal. A MOVE past the touch slop turns into a swipe that
 * translates and fades mView, UP chooses between sliding out and springing back, and CANCEL always
 * springs back. reset clears the per-gesture state before the next touch.
 */
package com.brametia.euatleta.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that drags a view sideways and, past half its width or on a fast enough
 * fling, slides it out and reports the dismissal. The dismissed view stays off-screen.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

	public interface DismissCallbacks {
		boolean canDismiss(Object token);

		void onDismiss(View view, Object token);
	}

	private final int mSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;
	private final long mAnimationTime;

	private final View mView;
	private final Object mToken;
	private final DismissCallbacks mCallbacks;

	/**
	 * Per-gesture state. mVelocityTracker is null between gestures, and that null is how MOVE, UP
	 * and CANCEL ignore touches that began while dismissal was not allowed.
	 */
	private float mDownX;
	private boolean mSwiping;
	private VelocityTracker mVelocityTracker;

	/**
	 * view is the view moved and dismissed; it may differ from the view that gets the touches.
	 */
	public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
		ViewConfiguration vc = ViewConfiguration.get(view.getContext());
		mSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16; // a deliberate flick, not any drift
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mAnimationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		mView = view;
		mToken = token;
		mCallbacks = callbacks;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Raw coordinates, because the touched view may move with mView.
		float deltaX = event.getRawX() - mDownX;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getRawX();
			if (mCallbacks.canDismiss(mToken)) {
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(event);
			}
			// Not consumed, so the touched view still gets its clicks.
			return false;

		case MotionEvent.ACTION_MOVE:
			if (mVelocityTracker == null) {
				break;
			}
			mVelocityTracker.addMovement(event);
			// deltaX is measured from the raw start x, so the slop applies to the total travel and
			// not to each step.
			if (!mSwiping && Math.abs(deltaX) > mSlop) {
				mSwiping = true;
				v.getParent().requestDisallowInterceptTouchEvent(true);
				// Ends the press on the touched view so no click follows the swipe.
				MotionEvent cancelEvent = MotionEvent.obtain(event);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
				v.onTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}
			if (mSwiping) {
				mView.setTranslationX(deltaX);
				// Opacity falls twice as fast as the drag, clamped to 0..1: at a quarter of the
				// width the view is half transparent, and at half the width it is fully
				// transparent.
				mView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mView.getWidth())));
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (mVelocityTracker == null) {
				break;
			}
			boolean swiped = mSwiping;
			if (mSwiping) {
				mVelocityTracker.addMovement(event);
				mVelocityTracker.computeCurrentVelocity(1000);
				// Example: a 100px drag to the right on a 600px view does not pass 300px, but a
				// release at 2000px/s to the right inside the fling range matches the drag
				// direction, so the view is dismissed.
				float velocityX = mVelocityTracker.getXVelocity();
				// Past half the width, or flung the way it was dragged.
				boolean dismiss = Math.abs(deltaX) > mView.getWidth() / 2
						|| (mMinFlingVelocity <= Math.abs(velocityX) && Math.abs(velocityX) <= mMaxFlingVelocity
								&& (velocityX > 0) == (deltaX > 0));
				if (dismiss) {
					// The view slides a full width toward the side it was dragged to; onDismiss is
					// called only when that animation ends.
					mView.animate().translationX(deltaX > 0 ? mView.getWidth() : -mView.getWidth()).alpha(0)
							.setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									mCallbacks.onDismiss(mView, mToken);
								}
							});
				} else {
					// The listener lives on the view's shared ViewPropertyAnimator, so clearing it
					// here keeps an earlier dismiss listener from firing when this spring-back
					// ends.
					mView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
				}
			}
			// reset runs on every tracked UP. Returning swiped consumes the UP only after a real
			// swipe, so a plain tap still reaches the view's click handling.
			reset();
			return swiped;

		case MotionEvent.ACTION_CANCEL:
			if (mVelocityTracker == null) {
				break;
			}
			mView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
			reset();
			break;
		}
		return false;
	}

	private void reset() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
		mSwiping = false;
	}
}
