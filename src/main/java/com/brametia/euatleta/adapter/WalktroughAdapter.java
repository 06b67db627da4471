/*
 * Feeds a ViewPager with walkthrough pages, one per WalktroughItem in the list. Each page is
 * inflated from a layout and given the item's background image, title and description, then the
 * app fonts. The page view itself is the key object the pager tracks, so isViewFromObject compares
 * by identity and destroyItem casts the object back to a View to remove it.
 */
package com.brametia.euatleta.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brametia.euatleta.R;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.WalktroughItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WalktroughAdapter extends PagerAdapter {
	// Declare Variables
	Context mContext;
	/**
	 * Held by reference, not copied: getCount and instantiateItem read this list directly.
	 */
	List<WalktroughItem> data;
	/**
	 * Overwritten on each instantiateItem call, so it holds only the most recently built page.
	 */
	View view;

	public WalktroughAdapter(Context context, List<WalktroughItem> listaData) {
		mContext = context;
		data = listaData;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View collection, int position) {

		// Declare Variables
		LayoutInflater inflater = (LayoutInflater) collection.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Infla o layout de cada página do walkthrough
		view = inflater.inflate(R.layout.item_walktrough, null);

		WalktroughItem curItem = data.get(position);

		Picasso.with(mContext).load(curItem.getImageId()).fit().into(((ImageView) view.findViewById(R.id.ivBackground)));
		((TextView) view.findViewById(R.id.tvTitle)).setText(mContext.getString(curItem.getTitleId()));
		((TextView) view.findViewById(R.id.tvDescription)).setText(mContext.getString(curItem.getDescriptionId()));

		Util.overrideFonts(view.getContext(), view);
		// Called after overrideFonts on the whole page, so the title's bold font is the last one
		// set.
		Util.overrideFontsBold(view.getContext(), (TextView) view.findViewById(R.id.tvTitle));

		((ViewPager) collection).addView(view, 0);

		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Parcelable saveState() {
		// Returning null keeps no adapter state, so pages are rebuilt from data when needed.
		return null;
	}
}
