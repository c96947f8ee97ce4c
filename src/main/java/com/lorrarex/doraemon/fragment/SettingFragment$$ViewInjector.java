/*
 * Binds the setting layout's views to SettingFragment's package-private fields, and clears them
 * again. ButterKnife.inject in SettingFragment.onCreateView reaches inject here, so the fields are
 * set before that method uses them.
 */
package com.lorrarex.doraemon.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.Switch;

public class SettingFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final SettingFragment target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description when the id is absent. Each
        // cast fails if the layout puts a different view type under that id.
        view = finder.findRequiredView(source, R.id.save_photo_switch_view, "field 'savePhotoSwitchView'");
        target.savePhotoSwitchView = (Switch) view;
        view = finder.findRequiredView(source, R.id.sound_switch_view, "field 'soundSwitchView'");
        target.soundSwitchView = (Switch) view;
        view = finder.findRequiredView(source, R.id.notification_switch_view, "field 'notificationSwitchView'");
        target.notificationSwitchView = (Switch) view;
        view = finder.findRequiredView(source, R.id.version, "field 'versionText'");
        target.versionText = (TextView) view;
        view = finder.findRequiredView(source, R.id.share_app, "field 'shareAppLayout'");
        target.shareAppLayout = (RelativeLayout) view;
    }

    /**
     * Nulls every field that inject sets, dropping the fragment's references to a discarded view
     * tree.
     */
    public static void reset(SettingFragment target) {
        target.savePhotoSwitchView = null;
        target.soundSwitchView = null;
        target.notificationSwitchView = null;
        target.versionText = null;
        target.shareAppLayout = null;
    }
}
