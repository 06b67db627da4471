/*
 * ViewPager that jumps to an offset page on every setAdapter and shifts every later setCurrentItem
 * call by the same offset, so item 0 sits deep inside the wrapped adapter's huge range.
 */
package com.brametia.euatleta.helper;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.brametia.euatleta.adapter.InfinitePagerAdapter;

/**
 * ViewPager for an InfinitePagerAdapter. Items are counted from a page far from the first one,
 * so the pager can be swiped either way and setCurrentItem also takes negative items.
 */
public class InfiniteViewPager extends ViewPager {

	public InfiniteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		// This runs after super.setAdapter because getOffsetAmount reads the new adapter.
		setCurrentItem(0);
	}

	/**
	 * Item 0 is a page whose index is a multiple of the real count, so item i shows real page
	 * i modulo the real count (-2 of 10 shows page 8).
	 */
	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(getOffsetAmount() + item);
	}

	private int getOffsetAmount() {
		// With 10 real pages the offset is 1000, so setCurrentItem(3) selects page 1003, which
		// folds to real page 3. The cast requires the adapter to be an InfinitePagerAdapter.
		return ((InfinitePagerAdapter) getAdapter()).getRealCount() * 100;
	}
}
