/*
 * Floating button that opens the notification screen and plays the click_circle sound when tapped.
 * Each time it is made visible it runs the bell_rotate animation on the inherited icon, so showing
 * it again restarts the rotation.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.NotificationActivity;
import com.lorrarex.doraemon.customview.ripple.ButtonFloat;
import com.lorrarex.doraemon.util.SoundHelper;

public class BellNotificationButtonFloat extends ButtonFloat {

    public BellNotificationButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this::onButtonClick);
    }

    private void onButtonClick(View view) {
        NotificationActivity.startNotification(getContext());
        SoundHelper.getInstance().playSound(R.raw.click_circle);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The animation starts only for VISIBLE; setting INVISIBLE or GONE leaves the icon
        // untouched.
        if (visibility == VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.bell_rotate);
            this.icon.startAnimation(anim);
        }
    }

}
