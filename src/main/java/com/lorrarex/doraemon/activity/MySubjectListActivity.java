/*
 * Shows the user's subject list in the shared container. The static starter opens it with no
 * extras.
 */
package com.lorrarex.doraemon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.fragment.MySubjectListFragment;

public class MySubjectListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_activity);

        // Replaces on every creation, so a restored fragment is swapped for a new one.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, new MySubjectListFragment())
                .commit();

    }

    public static void startMySubjectList(Context context) {
        Intent intent = new Intent(context, MySubjectListActivity.class);
        context.startActivity(intent);
    }
}
