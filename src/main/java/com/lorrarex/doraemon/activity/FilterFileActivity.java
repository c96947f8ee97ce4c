/*
 * Opens a FilterImageFragment for an image file. The starter packs the file path, an image flag
 * and a camera flag into extras. On first creation, and when an existing instance gets a new
 * intent, the container gets a new fragment whenever the image flag is true.
 */
package com.lorrarex.doraemon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.fragment.FilterImageFragment;

public class FilterFileActivity extends BaseActivity {
    /**
     * The latest fragment created here. It stays null after recreation, because the restored
     * fragment is not assigned to it.
     */
    private FilterImageFragment imageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_activity);

        if (savedInstanceState == null) {
            // Expects the intent to carry extras, as startFilterFile always supplies. With the
            // flag false the container stays empty.
            boolean isImage = getIntent().getExtras().getBoolean("is_image", false);
            if (isImage) {
                imageFragment = new FilterImageFragment();
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, imageFragment)
                        .commit();
            }
        }
    }

    public static void startFilterFile(Context context, String imageFile, boolean isImage, boolean fromCamera) {
        Intent intent = new Intent(context, FilterFileActivity.class);
        intent.putExtra("file_path", imageFile);
        intent.putExtra("is_image", isImage);
        intent.putExtra("is_from_camera", fromCamera);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new extras before the replacement fragment is
        // built.
        setIntent(intent);
        if (intent.getBooleanExtra("is_image", false)) {
            imageFragment = new FilterImageFragment();
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, imageFragment)
                    .commit();
        }
    }
}
