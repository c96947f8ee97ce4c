/*
 * Binds ScanAlbumFragment's albumRecyclerView to the view with id album_recycler_view during
 * ButterKnife.inject, and sets it back to null in reset.
 */
package com.lorrarex.doraemon.fragment;

import android.support.v7.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class ScanAlbumFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ScanAlbumFragment target, Object source) {
    target.albumRecyclerView = (RecyclerView) finder.findRequiredView(source, R.id.album_recycler_view, "field 'albumRecyclerView'");
  }

  public static void reset(ScanAlbumFragment target) {
    target.albumRecyclerView = null;
  }
}
