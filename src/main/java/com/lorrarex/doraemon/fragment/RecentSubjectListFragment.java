/*
 * Lists recent subjects through the shared subject-list base class, fetching pages of 15 by cursor
 * and refreshing the visible item views once a minute. The base onCreateView builds the fields
 * this class adjusts, and requestSubjects and createAdapter are the hooks it overrides. The add
 * button opens a send-subject fragment only when a location is known. An AddSubjectEvent reloads
 * the first page.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorrarex.doraemon.JupiterApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.adapter.BaseSubjectListAdapter;
import com.lorrarex.doraemon.adapter.RecentSubjectListAdapter;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.Subject;
import com.lorrarex.doraemon.customview.RecentSubjectItemView;
import com.lorrarex.doraemon.event.AddSubjectEvent;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.UDIDUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;

public class RecentSubjectListFragment extends BaseSubjectListFragment {

	/**
	 * After a first 60-second delay, the timer thread runs refreshTask every 60 seconds. Both are
	 * made with each view, as onDestroyView cancels them.
	 */
	private Timer refreshTimer;
	private TimerTask refreshTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set before super so the value is in place when the base onCreateView runs.
		pageSize = 15;
		super.onCreateView(inflater, container, savedInstanceState);
		subjectTopLayout.setVisibility(View.GONE);
		refreshTimer = new Timer();
		refreshTask = new TimerTask() {

			@Override
			public void run() {
				recyclerView.post(new Runnable() {
					@Override
					public void run() {
						refreshVisibleItems();
					}
				});
			}
		};
		refreshTimer.schedule(refreshTask, DateUtils.MINUTE_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS);
		addSubjectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SoundHelper.getInstance().playSound(R.raw.click);
				if (DoraemonLocationManager.getInstance().getLocation() != null) {
					// If the activity already holds a fragment tagged "recent_send", it is shown
					// rather than adding a second copy.
					Fragment sendSubjectFragment = ((Activity) view.getContext()).getFragmentManager().findFragmentByTag("recent_send");
					if (sendSubjectFragment == null) {
						SendSubjectFragment newSendSubjectFragment = SendSubjectFragment.newInstance(null);
						((Activity) view.getContext()).getFragmentManager().beginTransaction().add(R.id.container, newSendSubjectFragment, "recent_send").commit();
					} else {
						((Activity) view.getContext()).getFragmentManager().beginTransaction().show(sendSubjectFragment).commit();
					}
				} else {
					Toast.makeText(JupiterApplication.getAppContext(), R.string.cant_location, Toast.LENGTH_SHORT).show();
				}
			}
		});
		return rootView;
	}

	@Override
	public void requestSubjects(boolean refresh, Callback<List<Subject>> callback) {
		// The initial loading view appears only when nothing is loaded yet, not while paging.
		if (subjects.isEmpty()) {
			initLoadingView.setVisibility(View.VISIBLE);
		}
		loading = true;
		// A null cursor asks for the first page; otherwise the cursor is the id of the last loaded
		// subject.
		Long lastSubjectId = null;
		if (!refresh && !subjects.isEmpty()) {
			lastSubjectId = subjects.get(subjects.size() - 1).getId();
		}
		DataClient.api.getRecentSubjects(lastSubjectId, pageSize, UDIDUtils.getUDID(), callback);
	}

	@Override
	protected BaseSubjectListAdapter createAdapter() {
		return new RecentSubjectListAdapter(this);
	}

	/**
	 * Runs on the main thread, where refreshTask posts it; it walks the rows, each cast to
	 * LinearLayout, and posts each RecentSubjectItemView's refresh to that view.
	 */
	final void refreshVisibleItems() {
		for (int i = 0; i < recyclerView.getChildCount(); ++i) {
			LinearLayout linearLayout = (LinearLayout) recyclerView.getChildAt(i);
			for (int j = 0; j < linearLayout.getChildCount(); ++j) {
				if (linearLayout.getChildAt(j) instanceof RecentSubjectItemView && linearLayout.getChildAt(j).isShown()) {
					final RecentSubjectItemView itemView = (RecentSubjectItemView) linearLayout.getChildAt(j);
					itemView.post(new Runnable() {
						@Override
						public void run() {
							itemView.refresh();
						}
					});
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cancelTimer();
	}

	/**
	 * Stops the timer and its task and drops both references.
	 */
	private void cancelTimer() {
		refreshTimer.cancel();
		refreshTimer = null;
		refreshTask.cancel();
		refreshTask = null;
	}

	@Override
	protected void onListScrolled(RecyclerView recyclerView, int dx, int dy) {
		if (layoutManager.findFirstVisibleItemPosition() > 1) {
			animateAddButton(true);
		} else {
			animateAddButton(false);
		}
	}

	/**
	 * A newly added subject triggers a refresh of the first page.
	 */
	public void onEventMainThread(AddSubjectEvent event) {
		requestSubjects(true, createCallback(true));
	}
}
