/*
 * Backs an animated expandable list that groups activities under month headers: the header list
 * gives group order and the map gives each header's activities. Group rows only switch between an
 * expanded and a collapsed layout, showing the connecting line when open. Child rows draw the same
 * day-based timeline as the flat diary. Each activity is compared only with the previous child of
 * its own group, so the first child of every group always shows its date.
 */
package com.brametia.euatleta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brametia.euatleta.R;
import com.brametia.euatleta.helper.AnimatedExpandableListView;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.Atividade;
import com.brametia.euatleta.model.DiarioMes;

import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public class DiarioExpandableListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements Strings {

    private Context _context;
    private List<DiarioMes> _listDataHeader; // header titles
    /**
     * Must hold a list for every header in _listDataHeader; getChild and getRealChildrenCount use
     * the mapped list without a null check.
     */
    private HashMap<DiarioMes, List<Atividade>> _listDataChild;

    public DiarioExpandableListAdapter(Context context, List<DiarioMes> listDataHeader,
                                       HashMap<DiarioMes, List<Atividade>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds returns false, so ids are not kept across data
        // changes.
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        // A new group view is inflated on every call and convertView is ignored, since the layout
        // itself depends on isExpanded.
        LayoutInflater infalInflater = (LayoutInflater) this._context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View groupView;

        if (isExpanded) {
            groupView = infalInflater.inflate(R.layout.diario_expanded_group, null);
            groupView.findViewById(R.id.vline).setVisibility(View.VISIBLE);
        } else {
            groupView = infalInflater.inflate(R.layout.diario_collapsed_group, null);
            groupView.findViewById(R.id.vline).setVisibility(View.GONE);
        }

        Util.overrideFonts(groupView.getContext(), groupView);

        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {

        // Child rows reuse convertView, so the branches below set the visibility of every timeline
        // part again rather than rely on layout defaults.
        View childView = convertView;

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            childView = infalInflater.inflate(R.layout.resumo_atividade_row, null);
        }

        DateTime dtBefore = null;


        // The previous child is read only from position 1 on; dtBefore stays null for the first
        // child, which the childPosition == 0 branch handles before dtBefore would be read.
        if (childPosition > 0) {
            Atividade atBefore = (Atividade) getChild(groupPosition, childPosition - 1);
            dtBefore = new DateTime(atBefore.getDate().getTime());
        }
        Atividade atCurrent = (Atividade) getChild(groupPosition, childPosition);

        DateTime dtCurrent = new DateTime(atCurrent.getDate().getTime());


        TextView tvDayOfMonth = (TextView) childView.findViewById(R.id.tvDayOfMonth);
        TextView tvMonthOfYear = (TextView) childView.findViewById(R.id.tvMonthOfYear);
        View vlinePoint = childView.findViewById(R.id.vlinePoint);
        View vline = childView.findViewById(R.id.vline);
        View vlineUpper = childView.findViewById(R.id.vlineUpper);

        if (childPosition == 0) {
            tvDayOfMonth.setText(String.valueOf(dtCurrent.getDayOfMonth()));
            tvMonthOfYear.setText(dtCurrent.toString("MMM").toUpperCase());
            vline.setVisibility(View.VISIBLE);
            tvDayOfMonth.setVisibility(View.VISIBLE);
            tvMonthOfYear.setVisibility(View.VISIBLE);
            vlinePoint.setVisibility(View.GONE);
        } else {

            // Same day means equal day of month and month, with no year check. The date labels are
            // then hidden, though a reused view keeps their old text.
            if ((dtCurrent.getDayOfMonth() == dtBefore.getDayOfMonth()) && dtCurrent.getMonthOfYear() == dtBefore.getMonthOfYear()) {
                vline.setVisibility(View.VISIBLE);
                tvDayOfMonth.setVisibility(View.GONE);
                tvMonthOfYear.setVisibility(View.GONE);
                vlinePoint.setVisibility(View.VISIBLE);
            } else {
                tvDayOfMonth.setText(String.valueOf(dtCurrent.getDayOfMonth()));
                tvMonthOfYear.setText(dtCurrent.toString("MMM").toUpperCase());
                vline.setVisibility(View.VISIBLE);
                tvDayOfMonth.setVisibility(View.VISIBLE);
                tvMonthOfYear.setVisibility(View.VISIBLE);
                vlinePoint.setVisibility(View.GONE);
            }
        }

        // Applied after the date logic, so on the last child the downward line is always replaced
        // by the upper segment.
        if (isLastChild) {
            vline.setVisibility(View.GONE);
            vlineUpper.setVisibility(View.VISIBLE);
        } else {
            vline.setVisibility(View.VISIBLE);
            vlineUpper.setVisibility(View.GONE);
        }

        Util.overrideFonts(childView.getContext(), childView);

        return childView;

    }


    @Override
    public int getRealChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

}
