/*
 * Presents a share panel over the current screen. newInstance packs the share type, texts, link
 * and image location into arguments, and onCreateView reads them back, binds views, spaces the
 * button columns, wires clicks and sets a blurred background. Each button handler branches on
 * shareType, sending text plus link for "share_app" and the image at imageUri otherwise, through
 * ShareUtils. Tapping the panel outside the buttons pops it off the back stack.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.ripple.ButtonFloat;
import com.lorrarex.doraemon.image.imageblur.ImageBlurUtils;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.ShareUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.SystemUtils;

public class ShareFragment extends Fragment {
    private View rootView;
    private String title;
    private String shareBody;
    private String imageUri;
    private String url;
    private String shareType;

    ButtonFloat weChatButton;
    ButtonFloat momentsButton;
    ButtonFloat weiboButton;
    ButtonFloat qqButton;
    ButtonFloat qzoneButton;
    ButtonFloat smsButton;
    RelativeLayout leftContainer;
    RelativeLayout rightContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.share_layout, container, false);
        shareType = getArguments().getString("share_type");
        title = getArguments().getString("title");
        shareBody = getArguments().getString("share_body");
        url = getArguments().getString("url");
        imageUri = getArguments().getString("image_uri");
        // inject must run before adjustLayoutMargins and bindClickListeners, which dereference the
        // bound containers and buttons.
        ButterKnife.inject(this, rootView);
        adjustLayoutMargins();
        bindClickListeners();
        applyBlurredBackground();
        return rootView;
    }

    /**
     * The keys here must match the ones onCreateView reads. Passing them through setArguments
     * rather than fields lets the platform restore them when it recreates the fragment. The
     * parameter order is type, title, body, image, url, which differs from the order the keys are
     * put below.
     */
    public static ShareFragment newInstance(String shareType, String title, String body, String imageUri, String url) {
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putString("share_body", body);
        args.putString("image_uri", imageUri);
        args.putString("url", url);
        args.putString("share_type", shareType);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    // Spreads the three button columns evenly across the screen width.
    private void adjustLayoutMargins () {
        final int buttonWidth = SystemUtils.dpToPx(58.0F);
        final int screenWidth = SystemUtils.getScreenWidth();
        // Three buttons leave four equal gaps, and the outer two become the containers' margins.
        // On a 1080 px screen with 174 px buttons, the gap is (1080 - 522) / 4 = 139 after integer
        // division.
        final int padding = (screenWidth - buttonWidth * 3) / 4;
        RelativeLayout.LayoutParams leftContainerParams = (RelativeLayout.LayoutParams) leftContainer.getLayoutParams();
        leftContainerParams.leftMargin = padding;
        // Setting the params object again makes the view request a new layout with the changed
        // margin.
        leftContainer.setLayoutParams(leftContainerParams);
        RelativeLayout.LayoutParams rightContainerParams = (RelativeLayout.LayoutParams) rightContainer.getLayoutParams();
        rightContainerParams.rightMargin = padding;
        rightContainer.setLayoutParams(rightContainerParams);
    }

    private void bindClickListeners () {
        smsButton.setOnClickListener(this::onSmsClick);
        weiboButton.setOnClickListener(this::onWeiboClick);
        weChatButton.setOnClickListener(this::onWeChatClick);
        qqButton.setOnClickListener(this::onQqClick);
        qzoneButton.setOnClickListener(this::onQzoneClick);
        momentsButton.setOnClickListener(this::onMomentsClick);
        // The buttons consume their own clicks, so only taps elsewhere on the panel reach this
        // dismiss handler.
        rootView.setOnClickListener(this::onBackClick);
    }

    void onSmsClick(View view) {
        SoundHelper.getInstance().playSound(R.raw.click);
        // Any type other than "share_app" is treated as an image share using imageUri.
        if (shareType.equals("share_app")) {
            ShareUtils.shareTextBySms(shareBody, url, shareType);
        } else {
            ShareUtils.shareImageBySms(imageUri, shareType);
        }
    }

    void onWeiboClick(View view) {
        SoundHelper.getInstance().playSound(R.raw.click);
        Bitmap bitmap;
        if (shareType.equals("share_app")) {
            // The app share attaches a bundled drawable as the Weibo image, whereas the image
            // branch decodes the file at imageUri through FileUtils.
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_sina_weibo);
            ShareUtils.shareToWeibo(title, shareBody, url, bitmap, shareType);
        } else {
            bitmap = FileUtils.loadBitmap(imageUri);
            ShareUtils.shareToWeibo(title, shareBody, url, bitmap, shareType);
        }
    }

    void onWeChatClick(View view) {
        SoundHelper.getInstance().playSound(R.raw.click);
        if (shareType.equals("share_app")) {
            ShareUtils.shareToWeChat(title, shareBody, url, imageUri, shareType);
        } else {
            ShareUtils.shareImageToWeChat(imageUri, shareType);
        }
    }

    void onQqClick(View view) {
        SoundHelper.getInstance().playSound(R.raw.click);
        if (shareType.equals("share_app")) {
            ShareUtils.shareToQq(title, shareBody, url, imageUri, shareType);
        } else {
            ShareUtils.shareImageToQq(imageUri, shareType);
        }
    }

    void onQzoneClick(View view) {
        if (shareType.equals("share_app")) {
            ShareUtils.shareToQzone(title, shareBody, url, imageUri, shareType);
        } else {
            ShareUtils.shareImageToQzone(imageUri, shareType);
        }
    }

    void onMomentsClick(View view) {
        if (shareType.equals("share_app")) {
            ShareUtils.shareToMoments(title, shareBody, url, imageUri, shareType);
        } else {
            ShareUtils.shareImageToMoments(imageUri, shareType);
        }
    }

    void onBackClick(View view) {
        // Pops the most recent back-stack entry, the one added along with this panel, right away
        // rather than on a later pass.
        getFragmentManager().popBackStackImmediate();
    }

    private void applyBlurredBackground() {
        // The activity's current view is captured and blurred, with 25 passed to
        // ImageBlurUtils.blur. The result is set as the panel background before the panel is made
        // visible.
        Bitmap blurBitmap = ImageBlurUtils.blur(SystemUtils.captureView(getActivity()), 25);
        rootView.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
        rootView.setVisibility(View.VISIBLE);
    }
}
