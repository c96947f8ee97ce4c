/*
 * Shows this device's own subjects in the shared subject list and fetches pages from DataClient by
 * UDID, with MySubjectListAdapter building the rows. onCreateView lets the base class build the
 * views, then wires up a settings button and an add button. The add button opens a single tagged
 * SendSubjectFragment, but only when a location is known. Scrolling toggles the add button, and an
 * AddSubjectEvent reloads the list from the first page.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorrarex.doraemon.JupiterApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.SettingActivity;
import com.lorrarex.doraemon.adapter.BaseSubjectListAdapter;
import com.lorrarex.doraemon.adapter.MySubjectListAdapter;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.Subject;
import com.lorrarex.doraemon.event.AddSubjectEvent;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import retrofit.Callback;

public class MySubjectListFragment extends BaseSubjectListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs before the listeners are attached, since settingView, addSubjectButton and rootView
		// all come from the base class.
		super.onCreateView(inflater, container, savedInstanceState);
		settingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "mine_enter_Setting");
				SoundHelper.getInstance().playSound(R.raw.click);
				getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
			}
		});
		addSubjectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundHelper.getInstance().playSound(R.raw.click);
				// Composing needs a known location; without one, a short toast is shown using the
				// application context.
				if (DoraemonLocationManager.getInstance().getLocation() != null) {
					// The "my_send" tag keeps one composer per activity: the first tap adds it to
					// R.id.container, and later taps only show the existing instance.
					android.app.Fragment sendSubjectFragment = ((Activity) v.getContext()).getFragmentManager().findFragmentByTag("my_send");
					if (sendSubjectFragment == null) {
						sendSubjectFragment = SendSubjectFragment.newInstance(null);
						((Activity) v.getContext()).getFragmentManager().beginTransaction().add(R.id.container,
								sendSubjectFragment, "my_send").commit();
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
		// When item 0 is visible the list is at its top, so false is passed; once it has scrolled
		// past the first item, true is passed.
		if (layoutManager.findFirstVisibleItemPosition() > 0) {
			animateAddButton(true);
		} else {
			animateAddButton(false);
		}
	}

	@Override
	public void requestSubjects(boolean isRefresh, Callback<List<Subject>> callback) {
		// Cursor paging: a refresh or an empty list sends null, otherwise the id of the last
		// loaded subject is sent (a list ending in id 42 sends 42), along with pageSize and this
		// device's UDID.
		DataClient.api.getMySubjects((isRefresh || subjects.isEmpty()) ? null : subjects.get(subjects.size() - 1).getId(),
				pageSize, UDIDUtils.getUDID(), callback);
	}

	@Override
	protected BaseSubjectListAdapter createAdapter() {
		return new MySubjectListAdapter(this);
	}

	public void onEventMainThread(AddSubjectEvent event) {
		// Always a refresh with a null cursor, so the list restarts from the first page after a
		// subject is added.
		requestSubjects(true, createCallback(true));
    }
}
