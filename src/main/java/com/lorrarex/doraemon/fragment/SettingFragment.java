/*
 * Shows three settings switches, the version name and a share entry. Each switch writes its new
 * value straight into Config and marks a per-setting changed flag. onStop turns those flags into
 * one analytics event per changed setting, reading the final value back from Config. Tapping the
 * share row stacks a ShareFragment over this screen in the container.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.Switch;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.SystemUtils;
import com.umeng.analytics.MobclickAgent;

public class SettingFragment extends Fragment {

    Switch savePhotoSwitchView;
    Switch soundSwitchView;
    Switch notificationSwitchView;
    TextView versionText;
    RelativeLayout shareAppLayout;
    private boolean savePhotoChanged;
    private boolean soundChanged;
    private boolean notificationChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting, null);
        ButterKnife.inject(this, rootView);
        // Initial states are set before the listeners are attached below, so loading the stored
        // values cannot run setSavePhoto and the other handlers or mark anything changed.
        savePhotoSwitchView.setChecked(Config.isKeepPhoto(), false);
        soundSwitchView.setChecked(Config.isSoundEnabled(), false);
        notificationSwitchView.setChecked(Config.isPushEnabled() ,false);
        savePhotoSwitchView.setOnSwitchListener(this::setSavePhoto);
        soundSwitchView.setOnSwitchListener(this::setSound);
        notificationSwitchView.setOnSwitchListener(this::setNotification);
        versionText.setText(SystemUtils.getVersionName(getActivity()));
        shareAppLayout.setOnClickListener(this::onShareAppClick);
        return rootView;
    }

    void setSavePhoto(boolean checked) {
        Config.setKeepPhoto(checked);
        savePhotoChanged = true;
    }

    void setSound(boolean checked) {
        Config.setSoundEnabled(checked);
        soundChanged = true;
    }

    private void setNotification(boolean checked) {
        Config.setPushEnabled(checked);
        notificationChanged = true;
    }

    private void onShareAppClick (View view) {
        MobclickAgent.onEvent(getActivity(), "setting_share_app");
        String shareBody = getResources().getString(R.string.share_app_sub_title);
        String shareTitle = getResources().getString(R.string.share_app_title);
        String shareUrl = "http://share.example/?channel=android";
        String imageUri = "";
        SoundHelper.getInstance().playSound(R.raw.click);
        Fragment shareFragment = ShareFragment.newInstance("share_app", shareTitle, shareBody, imageUri, shareUrl);
        // Using add rather than replace keeps this fragment underneath, and the back-stack entry
        // is what ShareFragment.onBackClick pops. commitAllowingStateLoss lets the click commit
        // even after the activity state has been saved.
        getFragmentManager().beginTransaction().add(R.id.container ,shareFragment).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports the current value, not each toggle: turning sound on and then off before
        // stopping sends a single setting_close_sound.
        if (soundChanged) {
            MobclickAgent.onEvent(getActivity(), Config.isSoundEnabled() ? "setting_open_sound" : "setting_close_sound");
        }
        if (notificationChanged) {
            MobclickAgent.onEvent(getActivity(), Config.isPushEnabled() ? "setting_open_notification" : "setting_close_notification");
        }
        if (savePhotoChanged) {
            MobclickAgent.onEvent(getActivity(), Config.isKeepPhoto() ? "setting_open_saving_image" : "setting_close_saving_image");
        }
        // Clearing the flags means a later stop with no new toggles sends nothing.
        savePhotoChanged = soundChanged = notificationChanged = false;
    }
}
