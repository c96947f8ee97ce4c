/*
 * Lists the subjects of one City, taken from the hosting activity's intent under "city", with
 * pages of 16. The top layout is hidden after the base setup. Requests go through DataClient.api
 * with the city id, the device UDID and a paging id.
 */
package com.lorrarex.doraemon.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrarex.doraemon.adapter.BaseSubjectListAdapter;
import com.lorrarex.doraemon.adapter.CitySubjectListAdapter;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.City;
import com.lorrarex.doraemon.api.model.Subject;
import com.lorrarex.doraemon.util.UDIDUtils;

import java.util.List;

import retrofit.Callback;

public class CitySubjectListFragment extends BaseSubjectListFragment {
    /**
     * Read in onCreateView before super runs, because super creates the adapter and starts the
     * first request, and both use it.
     */
    private City city;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView, so the first request already asks for 16 items.
        pageSize = 16;
        city = (City) getActivity().getIntent().getSerializableExtra("city");
        super.onCreateView(inflater, container, savedInstanceState);
        subjectTopLayout.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void requestSubjects(boolean shouldRefresh, Callback<List<Subject>> callback) {
        // Shows the spinner on every request made while the list is empty, including ones started
        // by a pull-to-refresh.
        if (subjects.isEmpty()) {
            initLoadingView.setVisibility(View.VISIBLE);
        }
        loading = true;
        // The second argument is null for a refresh or an empty list; otherwise it is the id of
        // the last loaded subject. For example, with loaded ids 7, 5 and 3 and no refresh, it
        // passes 3.
        DataClient.api.getCitySubjects(
                city.getId(),
                (shouldRefresh || subjects.isEmpty()) ? null : subjects.get(subjects.size()-1).getId(),
                pageSize,
                UDIDUtils.getUDID(),
                callback);
    }

    @Override
    protected BaseSubjectListAdapter createAdapter() {
        return new CitySubjectListAdapter(this, city);
    }
}
