/*
 * A LinearLayout that reports a fast leftward fling to a listener. onInterceptTouchEvent watches
 * touches meant for its children and takes over a mainly horizontal drag. From then on,
 * onTouchEvent feeds events to a GestureDetector whose onFling calls onSwipeLeft.
 */
package com.brametia.euatleta.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class SwipeLinearLayout extends LinearLayout {
	
	public interface OnSwipeListener {
		public void onSwipeLeft();
	}

	private OnSwipeListener listener;
	private GestureDetector gestureDetector = new GestureDetector(getContext(), new LeftSwipeListener());
	private int lastMotionX;
	private int lastMotionY;

	public SwipeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnSwipeListener(OnSwipeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		final int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			this.lastMotionX = (int) event.getX();
			this.lastMotionY = (int) event.getY();
		}

		final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		final int x = (int) event.getX();
		final int y = (int) event.getY();

		final int dX = Math.abs(x - lastMotionX);
		final int dY = Math.abs(y - lastMotionY);

		// With a touch slop of 16 px, a move of dX 30 and dY 10 counts as horizontal, while dX 30
		// and dY 40 does not.
		final boolean xMoved = dX > touchSlop && dX > dY;

		// take over the gesture only for a mainly horizontal move
		return action == MotionEvent.ACTION_MOVE && xMoved;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private class LeftSwipeListener extends GestureDetector.SimpleOnGestureListener {

		private static final int SWIPE_THRESHOLD_VELOCITY = 1200;
		private static final int SWIPE_MIN_DISTANCE = 120;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean swiped = false;
			// Distance is measured from the ACTION_DOWN x saved during interception, in raw
			// pixels: down at 400 and up at 250 gives 150, which is over 120. The speed must also
			// exceed 1200 px/s in either direction.
			if(lastMotionX - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if (listener != null) {
					listener.onSwipeLeft();
					swiped = true;
				}
			}
			return swiped;
		}
	}

}
