/*
 * Holds a page container whose content rotates among topics, cities and nearby-recent lists, and
 * starts on topics. The refresh view advances the rotation, the home view opens MultiCardActivity,
 * and notification events toggle the bell. Each switch creates a new child fragment, so the page
 * shown before it is not reused.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.MultiCardActivity;
import com.lorrarex.doraemon.customview.BellNotificationButtonFloat;
import com.lorrarex.doraemon.event.ClearNotificationEvent;
import com.lorrarex.doraemon.event.NotificationEvent;
import com.lorrarex.doraemon.util.SoundHelper;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class DiscoveryFragment extends Fragment {
    /**
     * Package-visible so DiscoveryFragment$$ViewInjector can assign them during onCreateView.
     */
    View homeView;
    View refreshView;
    BellNotificationButtonFloat bellNotificationView;

    /**
     * 0 for topics, 1 for cities, 2 for nearby recent; it starts at 0 to match the topic list
     * shown in onCreateView.
     */
    private int currentTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.discovery_page, null);
        ButterKnife.inject(this, rootView);
        // Sticky registration delivers an earlier notification event at once, so the bell appears
        // even if the event was posted before this view existed.
        EventBus.getDefault().registerSticky(this);
        homeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMultiCard(v);
            }
        });
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(v);
            }
        });

        MobclickAgent.onEvent(getActivity(), "finding_enter_topics");
        // Uses the activity's FragmentManager to fill R.id.page_container with a new
        // TopicListFragment.
        getActivity().getFragmentManager().beginTransaction().replace(R.id.page_container, new TopicListFragment()).commit();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Plays the click sound, then starts MultiCardActivity.
     */
    final void openMultiCard(View v) {
        SoundHelper.getInstance().playSound(R.raw.click);
        startActivity(new Intent(getActivity(), MultiCardActivity.class));
    }

    /* Cycles topics -> cities -> nearby recent -> topics. */
    final void switchTab(View v) {
        MobclickAgent.onEvent(getActivity(), "finding_Pressed_refresh");
        SoundHelper.getInstance().playSound(R.raw.click_discover);
        // Any value other than 0, 1 or 2 matches no case, and nothing changes.
        switch (currentTab) {
            case 0:
                currentTab = 1;
                MobclickAgent.onEvent(getActivity(), "finding_enter_cities");
                getActivity().getFragmentManager().beginTransaction().replace(R.id.page_container, new CityFragment()).commit();
                break;
            case 1:
                currentTab = 2;
                getActivity().getFragmentManager().beginTransaction().replace(R.id.page_container, new NearbyRecentFragment()).commit();
                break;
            case 2:
                currentTab = 0;
                MobclickAgent.onEvent(getActivity(), "finding_enter_topics");
                getActivity().getFragmentManager().beginTransaction().replace(R.id.page_container, new TopicListFragment()).commit();
                break;
        }
    }

    /**
     * Visibility only; the event's count is not read.
     */
    public void onEventMainThread(NotificationEvent event) {
        bellNotificationView.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(ClearNotificationEvent event) {
        bellNotificationView.setVisibility(View.GONE);
    }
}
