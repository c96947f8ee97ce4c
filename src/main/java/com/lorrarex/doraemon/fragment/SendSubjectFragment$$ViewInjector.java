/*
 * Binds the ten view fields of SendSubjectFragment to views found by id in an inflated layout, and
 * clears them again. Each lookup goes through ButterKnife's Finder, so one routine serves whatever
 * kind of source object the finder understands. The inject and reset methods cover the same ten
 * fields, and reset is the exact inverse of inject.
 */
package com.lorrarex.doraemon.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class SendSubjectFragment$$ViewInjector {
  /**
   * Every lookup is a required one. The quoted description names the target field, so if an id is
   * absent from source, the finder's error says which field could not be bound. The cast that
   * follows each lookup fixes the view type each id must have in the layout.
   */
  public static void inject(ButterKnife.Finder finder, final SendSubjectFragment target, Object source) {
    View view;
    // The id input fills editText. Elsewhere in this document, only some of the ids match the name
    // of their field.
    view = finder.findRequiredView(source, R.id.input, "field 'editText'");
    target.editText = (EditText) view;
    view = finder.findRequiredView(source, R.id.album_indicator, "field 'albumIndicator'");
    target.albumIndicator = (ImageView) view;
    view = finder.findRequiredView(source, R.id.camera_indicator, "field 'cameraIndicator'");
    target.cameraIndicator = (ImageView) view;
    view = finder.findRequiredView(source, R.id.send, "field 'send'");
    target.send = (TextView) view;
    view = finder.findRequiredView(source, R.id.album, "field 'album'");
    target.album = (ImageView) view;
    view = finder.findRequiredView(source, R.id.camera, "field 'camera'");
    target.camera = (ImageView) view;
    view = finder.findRequiredView(source, R.id.picture, "field 'picture'");
    target.picture = (ImageView) view;
    view = finder.findRequiredView(source, R.id.post_layout, "field 'postLayout'");
    target.postLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.more_words, "field 'moreWords'");
    target.moreWords = (TextView) view;
    view = finder.findRequiredView(source, R.id.loading_layout, "field 'loadingLayout'");
    target.loadingLayout = (RelativeLayout) view;
  }

  /**
   * Nulls the same ten fields that inject assigns, in the same order. After this the fragment
   * keeps no references to views from a layout it no longer shows.
   */
  public static void reset(SendSubjectFragment target) {
    target.editText = null;
    target.albumIndicator = null;
    target.cameraIndicator = null;
    target.send = null;
    target.album = null;
    target.camera = null;
    target.picture = null;
    target.postLayout = null;
    target.moreWords = null;
    target.loadingLayout = null;
  }
}
