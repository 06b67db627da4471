/*
 * Spinner adapter over SportsPrefItem objects. The base ArrayAdapter inflates or reuses each row
 * view, and then both the closed view and the drop-down view have their text replaced with the
 * sport's Portuguese description instead of the item's toString.
 */
package com.brametia.euatleta.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brametia.euatleta.model.SportsPrefItem;

import java.util.List;

/**
 * Spinner of sports: each row is the given TextView layout showing the sport's Portuguese name.
 * getItem returns the SportsPrefItem itself.
 */
public class SpinModalidadeAdapter extends ArrayAdapter<SportsPrefItem> {

    public SpinModalidadeAdapter(Context context, int resource, List<SportsPrefItem> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the resource layout passed to the constructor to be a bare TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getDescriptionPt());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getDescriptionPt());
        return view;
    }
}
