/*
 * Hosts a TopicSubjectListFragment in the shared container layout. start opens this screen with
 * the chosen Topic stored under the extra key "topic".
 */
package com.lorrarex.doraemon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.Topic;
import com.lorrarex.doraemon.fragment.TopicSubjectListFragment;

public class TopicSubjectListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_activity);

        // On recreation the fragment manager restores the earlier fragment, so adding one here as
        // well would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new TopicSubjectListFragment())
                    .commit();
        }
    }

    public static void start(Context context, Topic topic) {
        Intent intent = new Intent(context, TopicSubjectListActivity.class);
        // This works because Topic is Serializable, which lets it travel as an intent extra.
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }
}
