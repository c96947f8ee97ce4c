/*
 * Binds the filter screen's views to FilterImageFragment: inject looks up each required view by id
 * in the source and stores it in the matching field, and reset sets those same six fields back to
 * null.
 */
package com.lorrarex.doraemon.fragment;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class FilterImageFragment$$ViewInjector
{
  /**
   * Must run before the fragment touches any of its views. findRequiredView throws if an id is
   * absent, and the ViewPager and LinearLayout results are cast to their field types.
   */
  public static void inject(ButterKnife.Finder finder, FilterImageFragment fragment, Object source)
  {
    fragment.filterViewpager = ((ViewPager)finder.findRequiredView(source, R.id.filter_viewpager, "field 'filterViewpager'"));
    fragment.takePictureView = finder.findRequiredView(source, R.id.take_picture, "field 'takePictureView'");
    fragment.albumView = finder.findRequiredView(source, R.id.album, "field 'albumView'");
    fragment.doneView = finder.findRequiredView(source, R.id.done, "field 'doneView'");
    fragment.closeView = finder.findRequiredView(source, R.id.close, "field 'closeView'");
    fragment.filterIndexLayout = ((LinearLayout)finder.findRequiredView(source, R.id.filter_index_layout, "field 'filterIndexLayout'"));
  }

  public static void reset(FilterImageFragment fragment)
  {
    fragment.filterViewpager = null;
    fragment.takePictureView = null;
    fragment.albumView = null;
    fragment.doneView = null;
    fragment.closeView = null;
    fragment.filterIndexLayout = null;
  }
}
