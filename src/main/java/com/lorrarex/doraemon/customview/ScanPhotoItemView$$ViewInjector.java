/*
 * Stores the clickable scan_photo_item container and the scan_photo ImageView of a
 * ScanPhotoItemView into its fields. reset sets both back to null.
 */
package com.lorrarex.doraemon.customview;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

// 由Butter Knife生成
public class ScanPhotoItemView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ScanPhotoItemView target, Object source) {
    target.scanPhotoItem = finder.findRequiredView(source, R.id.scan_photo_item, "field 'scanPhotoItem'");
    target.scanPhoto = (android.widget.ImageView) finder.findRequiredView(source, R.id.scan_photo, "field 'scanPhoto'");
  }

  public static void reset(ScanPhotoItemView target) {
    target.scanPhotoItem = null;
    target.scanPhoto = null;
  }
}
