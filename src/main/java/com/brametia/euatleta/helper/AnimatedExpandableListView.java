package com.brametia.euatleta.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView for an AnimatedExpandableListAdapter: the rows of a group being expanded
 * fade in one after the other.
 */
public class AnimatedExpandableListView extends ExpandableListView {

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Subclasses give their rows through getRealChildView and getRealChildrenCount; this class
	 * adds the animation around them.
	 */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		private int mExpandingGroup = -1;

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
			mExpandingGroup = groupPosition;
		}

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			View child = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			if (groupPosition == mExpandingGroup) {
				child.setAlpha(0f);
				child.animate().alpha(1f).setStartDelay(childPosition * 50L);
				if (isLastChild) {
					mExpandingGroup = -1;
				}
			}
			return child;
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}
}
