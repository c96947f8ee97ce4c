/*
 * Item view for a scanned image. setScanImageData records the item and loads its content into
 * scanPhoto through Universal Image Loader. A tap plays a click sound, opens FilterFileActivity on
 * the image and finishes the hosting Activity. When the content path differs from
 * FileUtils.postDir, the image is first scaled to screen size and saved into the cache directory
 * on a background thread, and the filter screen gets that copy. setScanImageData must run before
 * any tap, because the click handler reads scanImageData.
 */
package com.lorrarex.doraemon.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.FilterFileActivity;
import com.lorrarex.doraemon.model.ScanImageData;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.SystemUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

public class ScanPhotoItemView extends RelativeLayout {

    DisplayImageOptions displayOptions;

    @InjectView(R.id.scan_photo_item)
    View scanPhotoItem;
    @InjectView(R.id.scan_photo)
    ImageView scanPhoto;

    ScanImageData scanImageData;

    public ScanPhotoItemView(Context context) {
        super(context);
        initView();
    }

    public ScanPhotoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScanPhotoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Options are built once per view. They set memory and disk caching, RGB_565 bitmaps,
        // power-of-two downsampling, and default_image while loading, on failure or for an empty
        // uri.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .showImageOnLoading(R.drawable.default_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.scan_photo_item, this, true);
        // root is this view because attachToRoot is true, so views are found under this layout.
        ButterKnife.inject(this, root);
        scanPhotoItem.setOnClickListener(view -> onItemClick(view));
    }

    final void onItemClick(View view){
        SoundHelper.getInstance().playSound(R.raw.click);
        File contentFile = new File(scanImageData.getContent());
        // Only an absolute path exactly equal to FileUtils.postDir skips the copy. Any other path
        // is scaled and copied first.
        if(!contentFile.getAbsolutePath().equals(FileUtils.postDir)) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return copyToCache(params);
                }

                @Override
                protected void onPostExecute(String filePath) {
                    openFilterActivity(filePath);
                }

                // Scales the image to the screen width and height and writes it into cacheDir
                // under the original file name at quality 100. It returns cacheDir and that name
                // joined by plain string concatenation.
                protected String copyToCache(Void... params) {
                    Bitmap bitmap = FileUtils.loadScaledBitmap(scanImageData.getContent(), SystemUtils.getScreenWidth(), SystemUtils.getScreenHeight());
                    FileUtils.saveBitmapToFile(bitmap, FileUtils.cacheDir, contentFile.getName(), 100);
                    return FileUtils.cacheDir + contentFile.getName();
                }

                protected void openFilterActivity(String filePath) {
                    // Runs on the main thread from onPostExecute. getContext() must be an
                    // Activity, or the cast after the start call fails.
                    super.onPostExecute(filePath);
                    FilterFileActivity.startFilterFile(getContext(),filePath,true,false);
                    ((Activity)getContext()).finish();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
            // Content at postDir is handed to the filter screen as it is, without a copy.
            FilterFileActivity.startFilterFile(getContext(),scanImageData.getContent(),true,false);
            ((Activity)getContext()).finish();
        }
    }

    public void setScanImageData(ScanImageData scanImageData){
        this.scanImageData = scanImageData;
        String imageUrl = scanImageData.getContent();
        if(ImageDownloader.Scheme.ofUri(scanImageData.getContent()) == ImageDownloader.Scheme.UNKNOWN){
            imageUrl = ImageDownloader.Scheme.FILE.wrap(scanImageData.getContent());
        }

        // Cancelling the earlier request first keeps a slower previous load from replacing this
        // image when the view is bound again.
        ImageLoader.getInstance().cancelDisplayTask(scanPhoto);
        ImageLoader.getInstance().displayImage(imageUrl, scanPhoto, displayOptions);
    }
}
