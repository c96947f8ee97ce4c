/*
 * Hosts RecentSubjectListFragment in the shared container. The static starter logs an analytics
 * event and opens it with no extras.
 */
package com.lorrarex.doraemon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.fragment.RecentSubjectListFragment;
import com.umeng.analytics.MobclickAgent;

public class RecentSubjectListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_activity);

        // Adds only on first creation. After recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new RecentSubjectListFragment())
                    .commit();
        }
    }

    public static void startRecentSubjectList(Context context) {
        // Logs an analytics event before starting the screen.
        MobclickAgent.onEvent(context, "recent_subject_list");
        Intent intent = new Intent(context, RecentSubjectListActivity.class);
        context.startActivity(intent);
    }
}
