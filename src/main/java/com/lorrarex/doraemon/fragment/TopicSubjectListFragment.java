/*
 * Shows the subjects of one topic, taken from the hosting activity's intent, and lets the user
 * open a send form for that topic. Paging works by cursor: requestSubjects asks the API for a page
 * after the id of the last loaded subject, and an AddSubjectEvent reloads the list from the first
 * page. The inherited add button opens the send fragment only once a location is known.
 * onListScrolled changes the button's animation by scroll position.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorrarex.doraemon.JupiterApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.adapter.BaseSubjectListAdapter;
import com.lorrarex.doraemon.adapter.TopicSubjectListAdapter;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.Subject;
import com.lorrarex.doraemon.api.model.Topic;
import com.lorrarex.doraemon.event.AddSubjectEvent;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.UDIDUtils;

import java.util.List;

import retrofit.Callback;

public class TopicSubjectListFragment extends BaseSubjectListFragment {

    private Topic topic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The topic must be set before createAdapter and requestSubjects run, since both
        // dereference it; a missing "topic" extra leaves it null.
        Bundle args = getActivity().getIntent().getExtras();
        topic = (Topic) args.getSerializable("topic");

        super.onCreateView(inflater, container, savedInstanceState);

        subjectTopLayout.setVisibility(View.GONE);

        addSubjectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SoundHelper.getInstance().playSound(R.raw.click);

                if (DoraemonLocationManager.getInstance().getLocation() != null) {

                    final String SEND_TAG = "topic_send";
                    // Looking up the tag first means repeated taps show the existing send fragment
                    // instead of stacking a second one in the container.
                    Fragment sendFragment = ((Activity) v.getContext()).getFragmentManager().findFragmentByTag(SEND_TAG);

                    if (sendFragment == null) {

                        SendSubjectFragment sendSubjectFragment = SendSubjectFragment.newInstance(topic);

                        ((Activity) v.getContext()).getFragmentManager().beginTransaction().add(R.id.container, sendSubjectFragment, SEND_TAG).commit();
                    } else {

                        ((Activity) v.getContext()).getFragmentManager().beginTransaction().show(sendFragment).commit();
                    }
                } else {

                    Toast.makeText(JupiterApplication.getAppContext(), R.string.cant_location, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }

    @Override
    public void requestSubjects(boolean first, Callback<List<Subject>> callback) {

        Long lastId = null;

        // Example: loaded ids 30, 25, 20 on a later page give lastId 20, while the first page or
        // an empty list sends null.
        if (!first && !subjects.isEmpty()) {

            int lastIndex = subjects.size() - 1;
            lastId = subjects.get(lastIndex).getId();
        }

        DataClient.api.getTopicSubjects(topic.getId(), lastId, pageSize, UDIDUtils.getUDID(), callback);
    }

    @Override
    protected void onListScrolled(RecyclerView recyclerView, int dx, int dy) {

        // Positions 0 and 1 pass false; from position 2 onward it passes true.
        if (layoutManager.findFirstVisibleItemPosition() > 1) {

            animateAddButton(true);
        } else {

            animateAddButton(false);
        }
    }

    @Override
    protected BaseSubjectListAdapter createAdapter() {

        return new TopicSubjectListAdapter(this, topic);
    }

    /**
     * A newly added subject reloads the list from the first page, so lastId is null.
     */
    public void onEventMainThread(AddSubjectEvent event) {

        requestSubjects(true, createCallback(true));
    }
}
