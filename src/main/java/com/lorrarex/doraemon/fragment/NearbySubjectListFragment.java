/*
 * Lists subjects near a location handed in by the launching activity, fetching 15 at a time with
 * that location's latitude and longitude. NearbySubjectListAdapter builds the rows and is given
 * the same location. The fragment reuses the base list's layout but hides its top section. Its add
 * button opens one "nearby_send" composer when the device location is known. Scrolling past the
 * second item toggles the add button, and an AddSubjectEvent reloads the list from the first page.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorrarex.doraemon.JupiterApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.adapter.BaseSubjectListAdapter;
import com.lorrarex.doraemon.adapter.NearbySubjectListAdapter;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.LatLon;
import com.lorrarex.doraemon.api.model.Subject;
import com.lorrarex.doraemon.event.AddSubjectEvent;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.UDIDUtils;

import java.util.List;

import retrofit.Callback;

public class NearbySubjectListFragment extends BaseSubjectListFragment {

	/**
	 * Read once from the activity intent's "latlon" extra, then used by the adapter and in every
	 * request.
	 */
	private LatLon location;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Assigned before super.onCreateView, so whatever that call starts already sees the
		// 15-item page size and this location.
		pageSize = 15;
		location = (LatLon) getActivity().getIntent().getSerializableExtra("latlon");
		super.onCreateView(inflater, container, savedInstanceState);
		subjectTopLayout.setVisibility(View.GONE);
		addSubjectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundHelper.getInstance().playSound(R.raw.click);
				if (DoraemonLocationManager.getInstance().getLocation() != null) {
					// The add button checks the device's current location, not the listed one; the
					// "nearby_send" tag keeps a single composer, added on the first tap and shown
					// afterwards.
					android.app.Fragment sendSubjectFragment = ((Activity) v.getContext()).getFragmentManager().findFragmentByTag("nearby_send");
					if (sendSubjectFragment == null) {
						sendSubjectFragment = SendSubjectFragment.newInstance(null);
						((Activity) v.getContext()).getFragmentManager().beginTransaction().add(R.id.container,
								sendSubjectFragment, "nearby_send").commit();
					} else {
						((Activity) v.getContext()).getFragmentManager().beginTransaction().show(sendSubjectFragment).commit();
					}
				} else {
					Toast.makeText(JupiterApplication.getAppContext(), R.string.cant_location, Toast.LENGTH_SHORT).show();
				}
			}
		});
		return rootView;
	}

	@Override
	protected void onListScrolled(RecyclerView recyclerView, int dx, int dy) {
		// The threshold is position 1, so when row 0 or row 1 is the first visible item the list
		// counts as at its top and false is passed.
		if (layoutManager.findFirstVisibleItemPosition() > 1) {
			animateAddButton(true);
		} else {
			animateAddButton(false);
		}
	}

	@Override
	protected BaseSubjectListAdapter createAdapter() {
		return new NearbySubjectListAdapter(this, location);
	}

	@Override
	public void requestSubjects(boolean isRefresh, Callback<List<Subject>> callback) {
		// The initial loading view appears only while nothing is listed yet; loading is set before
		// the request is issued.
		if (subjects.isEmpty()) {
			initLoadingView.setVisibility(View.VISIBLE);
		}
		loading = true;
		// Null cursor on a refresh or an empty list, otherwise the last subject's id, followed by
		// pageSize, this device's UDID and the stored coordinates.
		DataClient.api.getNearbySubjects((isRefresh || subjects.isEmpty()) ? null : subjects.get(subjects.size() - 1).getId(),
				pageSize, UDIDUtils.getUDID(), location.latitude, location.longitude, callback);
	}

	public void onEventMainThread(AddSubjectEvent event) {
		// Restarts paging from the first page with a null cursor.
		requestSubjects(true, createCallback(true));
    }
}
