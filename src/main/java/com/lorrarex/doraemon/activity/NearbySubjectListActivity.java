/*
 * Hosts NearbySubjectListFragment in the shared container. The static starter logs an analytics
 * event and passes a LatLon location as the "latlon" extra.
 */
package com.lorrarex.doraemon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.LatLon;
import com.lorrarex.doraemon.fragment.NearbySubjectListFragment;
import com.umeng.analytics.MobclickAgent;

public class NearbySubjectListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_activity);

        // Adds only on first creation. After recreation the restored fragment is kept, so no
        // duplicate is stacked.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new NearbySubjectListFragment())
                    .commit();
        }
    }

    public static void startNearbySubjectList(Context context, LatLon latLon) {
        MobclickAgent.onEvent(context, "nearby_subject_list");
        Intent intent = new Intent(context, NearbySubjectListActivity.class);
        // LatLon goes in as a Serializable or Parcelable extra under the key "latlon".
        intent.putExtra("latlon", latLon);
        context.startActivity(intent);
    }
}
