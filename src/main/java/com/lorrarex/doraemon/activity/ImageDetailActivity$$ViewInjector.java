/*
 * Binds ImageDetailActivity's photo view and save-button text view by id and clears them again.
 * findRequiredView fails when an id is missing from the layout, and the casts expect those view
 * types.
 */
package com.lorrarex.doraemon.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.PhotoView;

public class ImageDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ImageDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.detail_photo_view, "field 'photoView'");
    target.photoView = (PhotoView) view;
    view = finder.findRequiredView(source, R.id.save_photo, "field 'savePhotoView'");
    target.savePhotoView = (TextView) view;
  }

  /**
   * Nulls both fields so the activity no longer holds the views.
   */
  public static void reset(ImageDetailActivity target) {
    target.photoView = null;
    target.savePhotoView = null;
  }
}
