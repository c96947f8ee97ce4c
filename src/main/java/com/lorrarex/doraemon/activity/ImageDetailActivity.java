/*
 * Full-screen viewer for one image URL: loads it into a zoomable PhotoView and closes on any tap.
 * Once loading finishes, a save button is enabled that writes the shown bitmap to the picture
 * directory on a background thread. The result is then reported in a toast, and the media scanner
 * is asked to index the saved file.
 */
package com.lorrarex.doraemon.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.PhotoView;
import com.lorrarex.doraemon.image.DoraemonImageLoader;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailActivity extends BaseActivity {

    /**
     * Package-private so the ViewInjector can assign them.
     */
    PhotoView photoView;
    TextView savePhotoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.image_detail);
        // Has to follow setContentView, because injection looks the views up in the inflated
        // layout.
        ButterKnife.inject(this);
        String imageUrl = getIntent().getStringExtra("image_url");
        // Both sizes default to 0 when the caller supplies none.
        int defaultImageWidth = getIntent().getIntExtra("default_image_width", 0);
        int defaultImageHeight = getIntent().getIntExtra("default_image_height", 0);

        // The save button gets no click listener until onLoaded, so a save cannot start before the
        // image has loaded.
        DoraemonImageLoader.getInstance().displayWithCallback(imageUrl, photoView, R.drawable.image_background, defaultImageWidth, defaultImageHeight, new DoraemonImageLoader.LoadImageCallback() {
            @Override
            public void onLoaded() {
                savePhotoView.setTextColor(getResources().getColor(R.color.white));
                savePhotoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundHelper.getInstance().playSound(R.raw.click);
                        // Takes the shown drawable to be a BitmapDrawable.
                        savePhoto(((BitmapDrawable) photoView.getDrawable()).getBitmap());
                    }
                });
            }
        });

        // Taps outside the image and on the image (next listener) both close the viewer.
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });

        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });
    }

    /**
     * The width and height travel as extras and become the loader's default size.
     */
    public static void startImageDetail(Context context, String imageUrl, int defaultImageWidth, int defaultImageHeight) {
        MobclickAgent.onEvent(context, "card_browse_image");
        Intent intent = new Intent(context, ImageDetailActivity.class);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("default_image_width", defaultImageWidth);
        intent.putExtra("default_image_height", defaultImageHeight);
        context.startActivity(intent);
    }

    private void savePhoto(Bitmap bitmap) {
        new AsyncTask<Bitmap, Void, String>() {
            @Override
            protected String doInBackground(Bitmap... params) {
                Bitmap bitmap = params[0];
                long time = System.currentTimeMillis();
                String pictureDir = FileUtils.pictureDir;
                // A millisecond timestamp names the file, for example 1400000000000 gives
                // pictureDir + "/bala_1400000000000.jpg".
                String saveFileName = "bala_" + time + ".jpg";
                String outputFilePath = pictureDir + "/" + saveFileName;

                // Saved at quality 100. A false result returns null, which onSaveResult treats as
                // failure.
                if (!FileUtils.saveBitmapToFile(bitmap, pictureDir, saveFileName, 100)) {
                    return null;
                }
                return outputFilePath;
            }

            @Override
            protected void onPostExecute(String savedPath) {
                onSaveResult(savedPath);
            }

            protected void onSaveResult(String savedPath) {
                // Runs on the main thread. On success the button is dimmed to white at alpha 0x99,
                // relabeled and made unclickable, so the same image is not saved again.
                if (!TextUtils.isEmpty(savedPath)) {
                    Toast.makeText(getBaseContext(), getString(R.string.save_photo_success), Toast.LENGTH_SHORT).show();
                    savePhotoView.setTextColor(Color.parseColor("#99ffffff"));
                    savePhotoView.setText(getString(R.string.saved_photo));
                    savePhotoView.setOnClickListener(null);
                    Uri uri = Uri.fromFile(new File(savedPath));
                    // Broadcasts the file's URI so the media scanner adds it to the gallery.
                    Intent intent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    getBaseContext().sendBroadcast(intent);
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.save_photo_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
    }
}
