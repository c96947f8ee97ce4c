/*
 * Shows recommended cities in a ListView. onCreateView inflates the layout, wires the tap handler
 * and starts the request, and the Retrofit callback later installs an adapter over the returned
 * list. Until the reply arrives, or if the request fails, the list stays empty. A tap plays the
 * click sound and then passes the City under it to CitySubjectListActivity.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.CitySubjectListActivity;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.City;
import com.lorrarex.doraemon.util.SoundHelper;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The recommended cities; a tap opens the city's subject list.
 */
public class CityFragment extends Fragment {
    /**
     * Passed to the API as the number of cities to ask for.
     */
    private static final int CITY_LIMIT = 20;

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.city_fragment, container, false);
        listView = (ListView) root.findViewById(R.id.city_list_view);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            SoundHelper.getInstance().playSound(R.raw.click);
            // getItemAtPosition returns the adapter's City, so taps can only arrive once the
            // adapter is set.
            CitySubjectListActivity.startCitySubjectList(getActivity(), (City) parent.getItemAtPosition(position));
        });
        loadCities();
        return root;
    }

    private void loadCities() {
        DataClient.api.getRecommendCities(CITY_LIMIT, new Callback<List<City>>() {
            @Override
            public void success(List<City> cities, Response response) {
                // Retrofit runs this callback on the main thread on Android, which is what lets it
                // touch the view directly. Each reply replaces the whole adapter.
                listView.setAdapter(new CityAdapter(listView.getContext(), cities));
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private static class CityAdapter extends ArrayAdapter<City> {
        CityAdapter(Context context, List<City> cities) {
            // Resource 0 is never used, because getView inflates its own row layout.
            super(context, 0, cities);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated only when no row is offered for reuse; the row layout's root must be a
                // TextView, as the cast below needs.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.city_list_item, parent, false);
            }
            ((TextView) convertView).setText(getItem(position).getName());
            return convertView;
        }
    }
}
