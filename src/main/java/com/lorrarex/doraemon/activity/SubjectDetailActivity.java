/*
 * Hosts SubjectDetailFragment for a subject passed in extras together with a color. A new intent
 * delivered to a running instance swaps in a fresh fragment for the new subject.
 */
package com.lorrarex.doraemon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.Subject;
import com.lorrarex.doraemon.fragment.SubjectDetailFragment;

public class SubjectDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_detail);

        // Tagged "subjectDetail" so the fragment can be found by that tag.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, new SubjectDetailFragment(), "subjectDetail")
                .commit();
    }

    public static void startSubjectDetail(Context fromContext, Subject subject, int color) {
        Intent intent = new Intent(fromContext, SubjectDetailActivity.class);
        intent.putExtra("subject", subject);
        // The subject goes in under "subject", and the color as an int under "color".
        intent.putExtra("color", color);
        fromContext.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the replacement fragment see the new subject and color through
        // getIntent.
        setIntent(intent);
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, new SubjectDetailFragment())
                .commit();
    }
}
