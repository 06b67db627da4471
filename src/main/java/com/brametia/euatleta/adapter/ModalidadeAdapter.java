/*
 * Feeds a ViewPager with one inflated card per sports preference item, showing an image chosen by
 * FromToModality from the Portuguese description, plus that description as text. The pager calls
 * instantiateItem to build and attach each page and destroyItem to detach it. isViewFromObject
 * pairs the two because the key returned for each page is the view itself.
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
import com.brametia.euatleta.model.SportsPrefItem;
import com.brametia.euatleta.util.FromToModality;

import java.util.List;

public class ModalidadeAdapter extends PagerAdapter{
    Context mContext;
    List<SportsPrefItem> data;
    View view;
    public ModalidadeAdapter(Context context, List<SportsPrefItem> listaData) {
        this.mContext = context;
        this.data = listaData;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, because the page is attached to the ViewPager further down.
        view = inflater.inflate(R.layout.item_modalidade, null);
        SportsPrefItem item = data.get(position);
        FromToModality ftm = new FromToModality(item.getDescriptionPt(),mContext);
        ImageView ivModalidade = (ImageView) view.findViewById(R.id.ivModalidade);
        TextView tvModalidade = (TextView) view.findViewById(R.id.tvModalidade);
        ftm.putImageElement(ivModalidade,false);
        tvModalidade.setText(item.getDescriptionPt());

        // Util gets the page's context and root view before the page is attached to the pager.
        Util.overrideFonts(view.getContext(), view);

        ((ViewPager) container).addView(view, 0);

        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    /**
     * Returning null means the adapter saves no state of its own when the pager saves its state.
     */
    @Override
    public Parcelable saveState() {
    	return null;
    }
    
    @Override
    public float getPageWidth(int position) {
    	// Each page takes 0.3 of the pager width, so about three pages show side by side.
    	return 0.3f;
    }
}
