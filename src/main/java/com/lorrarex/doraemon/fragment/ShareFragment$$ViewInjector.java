/*
 * Binds ShareFragment's six share buttons and two column containers from the share layout, and
 * clears them again. ShareFragment.onCreateView calls ButterKnife.inject before
 * adjustLayoutMargins and bindClickListeners, which depend on these fields being set.
 */
package com.lorrarex.doraemon.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.ripple.ButtonFloat;

public class ShareFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ShareFragment target, Object source) {
        View view;
        // Each lookup fails with the quoted field name if the id is missing. The casts fail if the
        // layout uses another view class for that id.
        view = finder.findRequiredView(source, R.id.wechat, "field 'weChatButton'");
        target.weChatButton = (ButtonFloat) view;
        view = finder.findRequiredView(source, R.id.moments, "field 'momentsButton'");
        target.momentsButton = (ButtonFloat) view;
        view = finder.findRequiredView(source, R.id.weibo, "field 'weiboButton'");
        target.weiboButton = (ButtonFloat) view;
        view = finder.findRequiredView(source, R.id.qq, "field 'qqButton'");
        target.qqButton = (ButtonFloat) view;
        view = finder.findRequiredView(source, R.id.qzone, "field 'qzoneButton'");
        target.qzoneButton = (ButtonFloat) view;
        view = finder.findRequiredView(source, R.id.sms, "field 'smsButton'");
        target.smsButton = (ButtonFloat) view;
        view = finder.findRequiredView(source, R.id.left_layout, "field 'leftContainer'");
        target.leftContainer = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.right_layout, "field 'rightContainer'");
        target.rightContainer = (RelativeLayout) view;
    }

    /**
     * Nulls all eight fields that inject assigns, so the fragment no longer holds the old views.
     */
    public static void reset(ShareFragment target) {
        target.weChatButton = null;
        target.momentsButton = null;
        target.weiboButton = null;
        target.qqButton = null;
        target.qzoneButton = null;
        target.smsButton = null;
        target.leftContainer = null;
        target.rightContainer = null;
    }
}
