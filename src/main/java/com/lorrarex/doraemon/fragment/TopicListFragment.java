/*
 * Lists recommended topics. onCreateView sets up the ListView and its tap handler, then requests
 * topics with 20 as the limit, and the success callback builds a TopicAdapter over the reply. Each
 * row shows the topic's text and loads its image through DoraemonImageLoader. A tap plays the
 * click sound and opens TopicSubjectListActivity for that topic. A failed request is dropped and
 * leaves the list empty.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.TopicSubjectListActivity;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.Topic;
import com.lorrarex.doraemon.image.DoraemonImageLoader;
import com.lorrarex.doraemon.util.SoundHelper;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The recommended topics; a tap opens the topic's subject list.
 */
public class TopicListFragment extends Fragment {
    /**
     * Sent to the API as the number of topics to ask for.
     */
    private static final int TOPIC_LIMIT = 20;

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.topic_list_fragment, container, false);
        listView = (ListView) root.findViewById(R.id.topic_list_view);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            SoundHelper.getInstance().playSound(R.raw.click);
            // The cast holds because every item of the adapter is a Topic.
            TopicSubjectListActivity.start(getActivity(), (Topic) parent.getItemAtPosition(position));
        });
        loadTopics();
        return root;
    }

    private void loadTopics() {
        DataClient.api.getRecommendTopics(TOPIC_LIMIT, new Callback<List<Topic>>() {
            @Override
            public void success(List<Topic> topics, Response response) {
                // Runs on the main thread, as Retrofit callbacks do on Android. Each reply
                // replaces the whole adapter.
                listView.setAdapter(new TopicAdapter(listView.getContext(), topics));
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private static class TopicAdapter extends ArrayAdapter<Topic> {
        TopicAdapter(Context context, List<Topic> topics) {
            // 0 is a placeholder layout id, because getView never lets ArrayAdapter inflate a row.
            super(context, 0, topics);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.topic_list_item, parent, false);
            }
            // A recycled convertView still shows an earlier topic, so the text and the image
            // request are set again on every call.
            Topic topic = getItem(position);
            ((TextView) convertView.findViewById(R.id.topic_list_item_text)).setText(topic.getText());
            ImageView imageView = (ImageView) convertView.findViewById(R.id.topic_list_item_image);
            DoraemonImageLoader.getInstance().displayPlaceholder(topic.getImageUrl(), imageView, 0, 0, 0);
            return convertView;
        }
    }
}
