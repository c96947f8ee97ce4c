/*
 * Shows the device's JPEG and PNG images in a four-column grid, most recently modified first. The
 * adapter is created over the images list up front. queryImages then reads the media store on a
 * ThreadPool thread into a list of its own. It then posts that list to the main thread, where
 * refreshAdapter puts it in place of the images and redraws the grid.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.adapter.ScanPhotoAdapter;
import com.lorrarex.doraemon.model.ScanImageData;
import com.lorrarex.doraemon.util.ThreadPool;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScanAlbumFragment extends Fragment {

    RecyclerView albumRecyclerView;

    private ScanPhotoAdapter adapter;
    /**
     * Filled on the main thread by refreshAdapter and read by the adapter.
     */
    private List<ScanImageData> images = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scan_album_fragment, container, false);
        ButterKnife.inject(this, view);
        albumRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
        setupAdapter();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void setupAdapter(){
        adapter = new ScanPhotoAdapter(images);
        albumRecyclerView.setAdapter(adapter);
        loadImages();
    }

    private void loadImages(){
        ContentResolver contentResolver = getActivity().getContentResolver();
        ThreadPool.execute(() -> queryImages(contentResolver));
    }

    final void queryImages(ContentResolver contentResolver){
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        List<ScanImageData> found = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Selects rows whose MIME type is image/jpeg or image/png, ascending by DATE_MODIFIED;
            // the reverse below puts the newest first.
            cursor = contentResolver.query(uri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
            // On a null cursor nothing is added and the adapter is not refreshed.
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                found.add(new ScanImageData(path));
            }
            Collections.reverse(found);
            // Adapter updates must happen on the main thread, so the refresh is posted to the main
            // looper once the list is complete.
            new Handler(Looper.getMainLooper()).post(() -> refreshAdapter(found));
        } finally {
            // Closes the cursor on every exit, including an exception while reading rows.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    final void refreshAdapter(List<ScanImageData> found){
        images.clear();
        images.addAll(found);
        adapter.notifyDataSetChanged();
    }
}
