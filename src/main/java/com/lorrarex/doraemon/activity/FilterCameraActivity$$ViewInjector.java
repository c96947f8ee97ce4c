/*
 * Binds the camera screen's views to the activity's fields and later clears them. inject looks up
 * each id in source through the ButterKnife finder, casts the view to the field's type and assigns
 * it. reset sets all thirteen fields back to null, so the activity no longer holds the views.
 */
package com.lorrarex.doraemon.activity;

import android.opengl.GLSurfaceView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class FilterCameraActivity$$ViewInjector {
  /**
   * source is whatever the finder searches, such as the activity or a view. findRequiredView fails
   * with the quoted field name when an id is missing. A view of a different type fails its cast
   * with a ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final FilterCameraActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.camera_glsurfaceview, "field 'glSurfaceView'");
    target.glSurfaceView = (GLSurfaceView) view;
    view = finder.findRequiredView(source, R.id.camera_surfaceview, "field 'surfaceView'");
    target.surfaceView = (SurfaceView) view;
    view = finder.findRequiredView(source, R.id.filter_list, "field 'filterList'");
    target.filterList = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.bottom_bar, "field 'bottomBar'");
    target.bottomBar = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.camera_back_button, "field 'backButton'");
    target.backButton = (ImageView) view;
    view = finder.findRequiredView(source, R.id.camera_flash_button, "field 'flashButton'");
    target.flashButton = (ImageView) view;
    view = finder.findRequiredView(source, R.id.camera_shutter_button, "field 'shutterButton'");
    target.shutterButton = (ImageView) view;
    view = finder.findRequiredView(source, R.id.camera_mode_button, "field 'modeButton'");
    target.modeButton = (ImageView) view;
    view = finder.findRequiredView(source, R.id.recording_progress, "field 'recordProgress'");
    target.recordProgress = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.camera_album_button, "field 'albumButton'");
    target.albumButton = (ImageView) view;
    view = finder.findRequiredView(source, R.id.focus_layer, "field 'focusLayer'");
    target.focusLayer = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.camera_overlay_layout, "field 'overlayLayout'");
    target.overlayLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.camera_mask_view, "field 'maskView'");
    // maskView is declared as a plain View, so it needs no cast.
    target.maskView = view;
  }

  /**
   * After this runs, any access to these fields sees null. Call it only once the views are no
   * longer used.
   */
  public static void reset(FilterCameraActivity target) {
    target.glSurfaceView = null;
    target.surfaceView = null;
    target.filterList = null;
    target.bottomBar = null;
    target.backButton = null;
    target.flashButton = null;
    target.shutterButton = null;
    target.modeButton = null;
    target.recordProgress = null;
    target.albumButton = null;
    target.focusLayer = null;
    target.overlayLayout = null;
    target.maskView = null;
  }
}
