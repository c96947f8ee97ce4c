/*
 * Hosts CitySubjectListFragment in the shared container layout. The static starter logs an
 * analytics event and passes the chosen City as the "city" extra.
 */
package com.lorrarex.doraemon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.City;
import com.lorrarex.doraemon.fragment.CitySubjectListFragment;
import com.umeng.analytics.MobclickAgent;

public class CitySubjectListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_activity);

        // Adds only on first creation. After recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second one.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new CitySubjectListFragment())
                    .commit();
        }
    }

    public static void startCitySubjectList(Context context, City city) {
        MobclickAgent.onEvent(context, "city_card_list");
        Intent intent = new Intent(context, CitySubjectListActivity.class);
        // City goes in as a Serializable or Parcelable extra under the key "city".
        intent.putExtra("city", city);
        context.startActivity(intent);
    }
}
