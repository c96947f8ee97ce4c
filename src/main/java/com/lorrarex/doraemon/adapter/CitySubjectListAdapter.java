/*
 * Reuses the recent list's binding, then overwrites the header row at position 0 with the nearby
 * icon and this city's name.
 */
package com.lorrarex.doraemon.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.City;
import com.lorrarex.doraemon.fragment.BaseSubjectListFragment;

/**
 * The recent list's layout for one city's subjects, with the city's name in the header.
 */
public class CitySubjectListAdapter extends RecentSubjectListAdapter {
    private City city;

    public CitySubjectListAdapter(BaseSubjectListFragment fragment, City city) {
        super(fragment);
        this.city = city;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // This assumes the header at position 0 is a LinearLayout with an ImageView as child 0 and
        // a TextView as child 1. Any other shape fails these casts.
        if (position == 0) {
            LinearLayout headerLayout = (LinearLayout) holder.itemView;
            ((ImageView) headerLayout.getChildAt(0)).setImageResource(R.drawable.nearby);
            ((TextView) headerLayout.getChildAt(1)).setText(city.getName());
        }
    }
}
