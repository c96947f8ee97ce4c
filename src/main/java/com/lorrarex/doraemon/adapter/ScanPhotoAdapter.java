/*
 * Shows a list of ScanImageData as square photo cells, each one a ScanPhotoItemView a quarter of
 * the screen width on each side. The adapter keeps the list it was given and reads its size and
 * items on every call.
 */
package com.lorrarex.doraemon.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorrarex.doraemon.customview.ScanPhotoItemView;
import com.lorrarex.doraemon.model.ScanImageData;
import com.lorrarex.doraemon.util.SystemUtils;

import java.util.List;

public class ScanPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ScanImageData> images;

    public ScanPhotoAdapter(List<ScanImageData> images) {
        this.images = images;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so any recycled holder can show any item.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ScanPhotoItemView) holder.itemView).setScanImageData(images.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ScanPhotoItemView view = new ScanPhotoItemView(parent.getContext());
        // Width and height are both a quarter of the screen width, so four cells fill one
        // screen-wide row.
        view.setLayoutParams(new ViewGroup.LayoutParams(SystemUtils.getScreenWidth() / 4, SystemUtils.getScreenWidth() / 4));
        return new ScanPhotoHolder(view);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    private static class ScanPhotoHolder extends RecyclerView.ViewHolder {

        private View view;

        public ScanPhotoHolder(View view) {
            super(view);
            this.view = view;
        }
    }
}
