/*
 * Shows two entry buttons, one opening the nearby subject list and one the recent list, and plays
 * an entrance animation when the view appears. The ButterKnife injector fills the fields during
 * onCreateView. onViewCreated then rotates the container one way while the buttons and labels
 * rotate the other way, all over the same duration. The labels are revealed when the container's
 * rotation ends.
 */
package com.lorrarex.doraemon.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.NearbySubjectListActivity;
import com.lorrarex.doraemon.activity.RecentSubjectListActivity;
import com.lorrarex.doraemon.api.model.LatLon;
import com.lorrarex.doraemon.customview.TextTextView;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;

public class NearbyRecentFragment extends Fragment {

	/**
	 * Package-private rather than private because the generated injector assigns these fields
	 * directly.
	 */
	ImageView nearby;
	ImageView recent;
	View nearbyRecent;
	TextTextView nearbyText;
	TextTextView recentText;

	/**
	 * Milliseconds shared by all five animations, so they start and finish together.
	 */
	private long duration = 800;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nearby_recent_fragment, null);
		// Must come before the listeners below, since nearby and recent stay null until injection.
		ButterKnife.inject(this, view);
		nearby.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nearby needs a current location to pass to the list activity; without one only a
				// toast is shown. Recent needs no location.
				LatLon location = DoraemonLocationManager.getInstance().getLocation();
				if (location != null) {
					NearbySubjectListActivity.startNearbySubjectList(getActivity(), location);
				} else {
					Toast.makeText(getActivity(), getResources().getString(R.string.cant_location), Toast.LENGTH_SHORT).show();
				}
			}
		});
		recent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecentSubjectListActivity.startRecentSubjectList(getActivity());
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The container turns from 0 to 180 degrees with ease-in-out timing.
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(nearbyRecent,
				PropertyValuesHolder.ofFloat("rotation", 0, 180)).setDuration(duration);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.start();
		// The labels keep whatever visibility the layout gives them until the container finishes
		// turning, then become visible.
		animator.addListener(new Animator.AnimatorListener() {
			@Override
            public void onAnimationStart(Animator animation) {

            }

			@Override
            public void onAnimationEnd(Animator animation) {
				nearbyText.setVisibility(View.VISIBLE);
				recentText.setVisibility(View.VISIBLE);
            }

			@Override
            public void onAnimationCancel(Animator animation) {

            }

			@Override
            public void onAnimationRepeat(Animator animation) {

            }
		});
		// Each child animates to -180 over the same 800 ms and easing, opposite to the container's
		// turn to 180.
		nearby.animate().rotation(-180).setDuration(duration).setInterpolator(new AccelerateDecelerateInterpolator()).start();
		recent.animate().rotation(-180).setDuration(duration).setInterpolator(new AccelerateDecelerateInterpolator()).start();
		recentText.animate().rotation(-180).setDuration(duration).setInterpolator(new AccelerateDecelerateInterpolator()).start();
		nearbyText.animate().rotation(-180).setDuration(duration).setInterpolator(new AccelerateDecelerateInterpolator()).start();
	}
}
