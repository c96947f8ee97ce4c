/*
 * Binds the menu's report, delete and share containers and their ButtonFloat buttons to
 * MenuFragment. inject finds each required view by id in the source and casts it to its field
 * type, and reset sets all six fields to null.
 */
package com.lorrarex.doraemon.fragment;

import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.ripple.ButtonFloat;

public class MenuFragment$$ViewInjector
{
  /**
   * Containers and buttons are looked up separately because the fragment changes visibility and
   * margins on the containers and attaches click listeners to the buttons.
   */
  public static void inject(ButterKnife.Finder finder, MenuFragment fragment, Object source)
  {
    fragment.reportContainer = ((RelativeLayout)finder.findRequiredView(source, R.id.report_layout, "field 'reportContainer'"));
    fragment.reportButton = ((ButtonFloat)finder.findRequiredView(source, R.id.report, "field 'reportButton'"));
    fragment.deleteContainer = ((RelativeLayout)finder.findRequiredView(source, R.id.delete_layout, "field 'deleteContainer'"));
    fragment.deleteButton = ((ButtonFloat)finder.findRequiredView(source, R.id.delete, "field 'deleteButton'"));
    fragment.shareContainer = ((RelativeLayout)finder.findRequiredView(source, R.id.share_layout, "field 'shareContainer'"));
    fragment.shareButton = ((ButtonFloat)finder.findRequiredView(source, R.id.share, "field 'shareButton'"));
  }

  public static void reset(MenuFragment fragment)
  {
    fragment.reportContainer = null;
    fragment.reportButton = null;
    fragment.deleteContainer = null;
    fragment.deleteButton = null;
    fragment.shareContainer = null;
    fragment.shareButton = null;
  }
}
