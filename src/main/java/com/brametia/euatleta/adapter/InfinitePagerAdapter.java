/*
 * Wraps another PagerAdapter and reports an almost endless page count, folding each requested
 * position back onto a real page with the modulo before it forwards the instantiate, destroy and
 * width calls. isViewFromObject is passed through unchanged, because the wrapped adapter created
 * the objects. InfiniteViewPager relies on this wrapper and starts far into the range so both
 * swipe directions have pages.
 */
package com.brametia.euatleta.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Repeats the wrapped adapter's pages without end: page n shows the wrapped page
 * n % getRealCount().
 */
public class InfinitePagerAdapter extends PagerAdapter {

    private PagerAdapter adapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * An empty wrapped adapter gives no pages at all.
     */
    @Override
    public int getCount() {
        return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return adapter.instantiateItem(container, position % getRealCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The fold matches instantiateItem, so a page is removed under the same real position it
        // was created with.
        adapter.destroyItem(container, position % getRealCount(), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public float getPageWidth(int position) {
        return adapter.getPageWidth(position % getRealCount());
    }
}
