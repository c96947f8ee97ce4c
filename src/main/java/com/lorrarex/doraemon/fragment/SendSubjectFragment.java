/*
 * Runs the compose screen for a post: a text field with an optional locked "#topic" prefix, one
 * picture chosen from the camera or album flow, a live character counter, and a send action that
 * uploads through DataClient. Views are bound in onCreateView, a TextWatcher keeps the prefix
 * intact and counts the text after it, and picture results arrive as EventBus events. A picture is
 * downscaled and re-encoded on a worker thread, then shown on the main thread. updateSendButton is
 * the single place that decides whether sending is allowed, and every path that changes text or
 * picture ends by calling it.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.JupiterApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.BaseActivity;
import com.lorrarex.doraemon.activity.FilterCameraActivity;
import com.lorrarex.doraemon.activity.FilterFileActivity;
import com.lorrarex.doraemon.activity.ScanAlbumActivity;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.LatLon;
import com.lorrarex.doraemon.api.model.Media;
import com.lorrarex.doraemon.api.model.Subject;
import com.lorrarex.doraemon.api.model.Topic;
import com.lorrarex.doraemon.event.AddSubjectEvent;
import com.lorrarex.doraemon.event.DeletePictureEvent;
import com.lorrarex.doraemon.event.GetPictureEvent;
import com.lorrarex.doraemon.listener.OnBackPressedListener;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.util.ColorUtils;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.NetworkUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.ThreadPool;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SendSubjectFragment extends Fragment {

    EditText editText;
    ImageView albumIndicator;
    ImageView cameraIndicator;
    TextView send;
    ImageView album;
    ImageView camera;
    ImageView picture;
    RelativeLayout postLayout;
    TextView moreWords;
    RelativeLayout loadingLayout;

    /**
     * Length of the trimmed text after the topic prefix. This is the count that is checked against
     * the 200-character limit.
     */
    int textLength;
    /**
     * The user's own text with the topic prefix removed. The watcher keeps it so that it can
     * rebuild the field when the prefix is damaged.
     */
    String extraText;
    String topicPrefix;

    /**
     * Path of the re-encoded copy that gets uploaded. filterFilePath is the filtered source file
     * that can be reopened for further editing.
     */
    private String picturePath;
    private String filterFilePath;
    Topic topic;
    private boolean fromCamera;
    private Media.Type mediaType;

    private int[] colors;
    private View rootView;
    private ForegroundColorSpan topicSpan;
    private SpannableStringBuilder contentBuilder = new SpannableStringBuilder();
    /**
     * Starts at a random index in the range [0, getBackgroundCount()). refreshColors increments it
     * before every use, so each time the screen is shown it cycles to the next color pair.
     */
    private int colorIndex = new Random().nextInt(ColorUtils.getBackgroundCount());

    private final OnBackPressedListener backPressedListener = () -> {
        //检测这个Fragment是否被添加了并且可见
        return hideFragment();
    };

    /**
     * Hides the fragment only when it is attached and currently shown, and returns whether it did.
     * The back-press listener hands this value back to its caller.
     */
    final boolean hideFragment(){
        boolean result = false;
        if (isAdded() && isVisible()){
            getFragmentManager().beginTransaction().hide(this).commit(); result = true;
        }
        return result;
    }

    /**
     * The topic goes into the arguments only when it is non-null. A null topic therefore gives a
     * plain post with no prefix.
     */
    public static SendSubjectFragment newInstance(Topic topic) {
        SendSubjectFragment fragment = new SendSubjectFragment();
        Bundle bundle = new Bundle();
        if (topic != null) {
            bundle.putSerializable("topic", topic);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The order of steps matters here. The views must be injected before bindListeners and
     * refreshColors touch them, and refreshColors must create topicSpan before setTopicText
     * applies it. Because the watcher is already bound, setTopicText also runs it once, so the
     * counter and send state start out correct.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActivity)getActivity()).addOnBackPressedListener(backPressedListener);
        rootView = inflater.inflate(R.layout.fragment_post, container, false);
        //初始化话题
        initTopic();

        ButterKnife.inject(this, rootView);
        EventBus.getDefault().register(this);

        bindListeners();
        refreshColors();
        showKeyboardDelayed();
        if (!TextUtils.isEmpty(topicPrefix)) {
            setTopicText("");
            // Puts the cursor after the prefix, so typing starts past "#topic".
            editText.setSelection(topicPrefix.length());
        }
        rootView.setClickable(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible()) {
            showKeyboardDelayed();
        }
    }

    private void initTopic() {
        Bundle arguments = getArguments();

        // topicPrefix stays null when no topic was given. Every prefix check in this class tests
        // it with TextUtils.isEmpty.
        if (arguments.getSerializable("topic") != null) {
            topic = (Topic) arguments.getSerializable("topic");
            topicPrefix = "#" + topic.getText();
        }
    }

    /**
     * Builds an 8 dp circle filled with the given color and ringed by a 2 px white stroke. It is
     * used as the small marker dot that shows which source supplied the picture.
     */
    private static GradientDrawable createDotDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        int size = SystemUtils.dpToPx(8.0F);
        drawable.setSize(size, size);
        int strokeColor = JupiterApplication.getAppContext().getResources().getColor(R.color.white);
        drawable.setStroke(2, strokeColor);
        drawable.setColor(color);
        drawable.setShape(GradientDrawable.OVAL);
        return drawable;
    }

    /**
     * colors[0] is the panel background and colors[1] is the accent color. The accent goes to the
     * dots, the topic span and the counter. The panel is drawn with alpha 239 instead of full
     * color when a picture is present, and the loading overlay always uses alpha 153.
     */
    public void refreshColors() {
        colorIndex++;
        colors = ColorUtils.getColorPair(colorIndex);
        if (TextUtils.isEmpty(picturePath)) {
            postLayout.setBackgroundColor(colors[0]);
        } else {
            postLayout.setBackgroundColor(ColorUtils.withAlpha(colors[0], 239));
        }
        albumIndicator.setBackgroundDrawable(createDotDrawable(colors[1]));
        cameraIndicator.setBackgroundDrawable(createDotDrawable(colors[1]));
        topicSpan = new ForegroundColorSpan(colors[1]);
        moreWords.setTextColor(colors[1]);
        loadingLayout.setBackgroundColor(ColorUtils.withAlpha(colors[0], 153));
    }

    /**
     * Undoes the two registrations made in onCreateView. Without this, the activity and the
     * EventBus would keep calling into a fragment whose views are gone.
     */
    @Override
    public void onDestroyView() {
        ((BaseActivity)getActivity()).removeOnBackPressedListener(backPressedListener);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    final void showKeyboard(){
        SystemUtils.showSoftInput(editText);
    }

    /**
     * The plain Handler is tied to the calling thread's looper, which is the main thread for every
     * caller here. The keyboard request therefore runs 100 ms later on that thread.
     */
    public void showKeyboardDelayed() {
        new Handler().postDelayed(this::showKeyboard, 100);
    }

    private void bindListeners() {
        send.setOnClickListener(this::onSendClicked);
        camera.setOnClickListener(this::onCameraClicked);
        album.setOnClickListener(this::onAlbumClicked);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Trimming means spaces at either end never count toward textLength.
                String inputText = charSequence.toString().trim();
                if (!TextUtils.isEmpty(topicPrefix)) {
                    if (TextUtils.isEmpty(inputText) || inputText.length() < topicPrefix.length()) {
                        setTopicText("");
                        editText.setSelection(topicPrefix.length());
                    } else if (!inputText.contains(topicPrefix)) {
                        setTopicText(extraText);
                        editText.setSelection(topicPrefix.length());
                    }
                    if (topicPrefix.length() == inputText.length()) {
                        extraText = "";
                    } else if (topicPrefix.length() < inputText.length()) {
                        // This assumes the prefix sits at the start of the text. "#cats hi"
                        // therefore gives extraText " hi".
                        extraText = inputText.substring(topicPrefix.length(), inputText.length());
                    }
                } else {
                    extraText = inputText;
                }
                if (!TextUtils.isEmpty(extraText)) {
                    textLength = extraText.length();
                } else {
                    textLength = 0;
                }
                updateSendButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * With no network, the only result is a toast. With no location fix from
     * DoraemonLocationManager, the tap does nothing at all. Otherwise the loading overlay covers
     * the screen until the request either succeeds or fails.
     */
    private void onSendClicked(View v) {
        if (!NetworkUtils.isNetworkAvailable(JupiterApplication.getAppContext())) {
            Toast.makeText(JupiterApplication.getAppContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
        } else {
            SoundHelper.getInstance().playSound(R.raw.click);
            // A photo taken with the camera is copied into the public pictures area before the
            // upload, but only when the keep-photo setting is on. Album pictures are skipped.
            if (Config.isKeepPhoto() && !TextUtils.isEmpty(picturePath) && fromCamera) {
                broadcastMediaScan(picturePath);
            }
            LatLon latLon = DoraemonLocationManager.getInstance().getLocation();
            if (latLon != null) {
                loadingLayout.setVisibility(View.VISIBLE);
                String status;
                if (!TextUtils.isEmpty(topicPrefix)) {
                    String inputText = editText.getText().toString().trim();
                    // Cuts off the first topicPrefix.length() characters, so the topic travels
                    // only as topic.getId() and not inside the status text.
                    status = inputText.substring(topicPrefix.length(), inputText.length());
                } else {
                    status = editText.getText().toString().trim();
                }
                DataClient.postSubject(UDIDUtils.getUDID(), latLon, status, picturePath, mediaType, topic == null ? null : topic.getId(), new Callback<Subject>() {

                    @Override
                    public void success(Subject subject, Response response) {
                        Toast.makeText(JupiterApplication.getAppContext(), R.string.send_success, Toast.LENGTH_SHORT).show();

                        if (topic != null) {
                            MobclickAgent.onEvent(getActivity(), "release_success_topic");
                        } else {
                            MobclickAgent.onEvent(getActivity(), "release_success_nontopic");
                        }

                        // The response can arrive after the fragment has left its activity, so all
                        // work with views and the fragment manager is guarded by this check. The
                        // analytics events and the toast run either way.
                        if (getActivity() != null) {
                            SoundHelper.getInstance().playSound(R.raw.post_success);
                            // commitAllowingStateLoss lets the hide go through even if the
                            // activity has already saved its state by the time the response comes
                            // back.
                            getFragmentManager().beginTransaction().hide(SendSubjectFragment.this).commitAllowingStateLoss();
                            resetInput();
                            loadingLayout.setVisibility(View.GONE);
                        }
                        // Posted even when the fragment is detached, so subscribers still learn
                        // that a subject was added.
                        EventBus.getDefault().post(new AddSubjectEvent());
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (topic != null) {
                            MobclickAgent.onEvent(getActivity(), "release_failure_topic");
                        } else {
                            MobclickAgent.onEvent(getActivity(), "release_failure_nontopic");
                        }
                        Toast.makeText(JupiterApplication.getAppContext(), R.string.send_failed, Toast.LENGTH_SHORT).show();

                        if (getActivity() != null) {
                            SoundHelper.getInstance().playSound(R.raw.post_fail);
                            loadingLayout.setVisibility(View.GONE);
                            // The text and the picture are left untouched after a failure, so the
                            // user can simply tap send again.
                            updateSendButton();
                        }
                    }
                });
            }
        }
    }

    /**
     * 打开相机，或重新编辑已拍的照片
     */
    private void onCameraClicked(View v) {
        // Camera results are handled only in camera mode. An existing camera picture is reopened
        // in the filter editor. Otherwise the camera starts only if the cache directory exists or
        // can be created.
        MobclickAgent.onEvent(getActivity(), "finding_release_camera");
        SoundHelper.getInstance().playSound(R.raw.click);
        SystemUtils.hideSoftInput(editText);
        if (!TextUtils.isEmpty(picturePath) && fromCamera) {
            FilterFileActivity.startFilterFile(getActivity(), filterFilePath, true, fromCamera);
        } else if (FileUtils.ensureDirectory(FileUtils.cacheDir)) {
            Intent intent = new Intent(getActivity(), FilterCameraActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 从相册得到图片
     */
    private void onAlbumClicked(View v) {
        SystemUtils.hideSoftInput(editText);
        MobclickAgent.onEvent(getActivity(), "finding_release_library");
        // The mirror image of the camera rule: an album picture is re-edited, and anything else
        // opens the album browser.
        if (!TextUtils.isEmpty(picturePath) && !fromCamera) {
            FilterFileActivity.startFilterFile(getActivity(), filterFilePath, true, fromCamera);
        } else {
            SoundHelper.getInstance().playSound(R.raw.click);
            Intent intent = new Intent(getActivity(), ScanAlbumActivity.class);
            startActivity(intent);
        }
    }

    /**
     * EventBus delivers this on the main thread. The event is ignored while the fragment is hidden
     * or when it carries no file path. Only the dot for the source that supplied the picture stays
     * visible.
     */
    public void onEventMainThread(GetPictureEvent event) {
        if (isVisible() && !TextUtils.isEmpty(event.getFilterFilePath())) {
            filterFilePath = event.getFilterFilePath();
            fromCamera = event.isFromCamera();
            cameraIndicator.setVisibility(fromCamera ? View.VISIBLE : View.GONE);
            albumIndicator.setVisibility(fromCamera ? View.GONE : View.VISIBLE);
            compressPicture(filterFilePath);
        }
    }

    /**
     * Clears both paths, so neither the camera nor the album button counts as having a picture any
     * more. The panel returns to alpha 255.
     */
    public void onEventMainThread(DeletePictureEvent event) {
        filterFilePath = null;
        picturePath = null;
        cameraIndicator.setVisibility(View.GONE);
        albumIndicator.setVisibility(View.GONE);
        picture.setImageBitmap(null);
        postLayout.setBackgroundColor(ColorUtils.withAlpha(colors[0], 255));
        updateSendButton();
    }

    /**
     * A path that points to no existing file is dropped without any feedback.
     */
    private void compressPicture(String filePath) {
        if (new File(filePath).exists()) {
            ThreadPool.execute(() -> decodePicture(filePath));
        }
    }

    /**
     * Runs on a ThreadPool thread. The JPEG quality goes down as the pixel count of the
     * screen-bounded bitmap goes up. For example, 1080×1920 = 2,073,600 pixels is above 1,048,576,
     * so it gets quality 80. More than 4,194,304 pixels gets 40, and anything else keeps 100.
     */
    final void decodePicture(String filePath){
        Bitmap bitmap = FileUtils.loadScaledBitmap(filePath, SystemUtils.getScreenWidth(), SystemUtils.getScreenHeight());
        int quality = 100;
        int pixels = bitmap.getWidth() * bitmap.getHeight();
        if (pixels > 4 * 1024 * 1024) {
            quality = 40;
        } else if (pixels > 1024 * 1024) {
            quality = 80;
        }
        String path = FileUtils.saveBitmapToPostDir(bitmap, quality);
        // Views may only be touched on the main thread, so showing the picture is posted to the
        // main looper.
        new Handler(Looper.getMainLooper()).post(()-> showPicture(bitmap, path));
    }

    /**
     * Sets picturePath before calling updateSendButton. That lets a post with only a picture and
     * no text become sendable.
     */
    private void showPicture(Bitmap bitmap, String path){
        picturePath = path;
        mediaType = Media.Type.PIC;
        picture.setImageBitmap(bitmap);
        postLayout.setBackgroundColor(ColorUtils.withAlpha(colors[0], 239));
        updateSendButton();
        showKeyboardDelayed();
    }

    /**
     * Always rebuilds the whole field from the prefix. The accent span covers exactly the prefix
     * characters, and EXCLUSIVE_EXCLUSIVE keeps text typed at its edges out of the colored range.
     */
    private void setTopicText(String extraStr) {
        contentBuilder.clear();
        contentBuilder.append(topicPrefix);
        if (!TextUtils.isEmpty(extraStr)) {
            contentBuilder.append(extraStr);
        }
        contentBuilder.setSpan(topicSpan, 0, topicPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setText(contentBuilder);
    }

    /**
     * editText.setText("") runs the watcher. With a topic, that puts the bare prefix back and sets
     * textLength to 0. Because picturePath is cleared before the final updateSendButton, send
     * always ends up disabled.
     */
    public void resetInput() {
        cameraIndicator.setVisibility(View.GONE);
        albumIndicator.setVisibility(View.GONE);
        editText.setText("");
        picturePath = null;
        filterFilePath = null;
        mediaType = null;
        picture.setImageBitmap(null);
        updateSendButton();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showKeyboardDelayed();
            refreshColors();
        } else {
            SystemUtils.hideSoftInput(editText);
        }
    }

    /**
     * Text in the range 1 to 200 characters is always sendable. With no text, sending needs a
     * picture file that still exists on disk. More than 200 characters always blocks sending.
     */
    final void updateSendButton() {
        if (textLength <= 0) {
            if (!TextUtils.isEmpty(picturePath) && new File(picturePath).exists()) {
                enableSend();
            } else {
                disableSend();
            }
        } else {
            if (textLength > 200) {
                disableSend();
            } else {
                enableSend();
            }
        }
    }

    /**
     * The counter shows how far the text is over the limit. For example, 215 characters gives
     * "-15". In all other disabled cases the counter is hidden.
     */
    private void disableSend() {
        send.setEnabled(false);
        if (textLength > 200) {
            moreWords.setVisibility(View.VISIBLE);
            moreWords.setText("-" + (textLength - 200));
        } else {
            moreWords.setVisibility(View.GONE);
        }
    }

    private void enableSend() {
        send.setEnabled(true);
        moreWords.setVisibility(View.GONE);
    }

    /**
     * Copies the picture in the background, then on the main thread broadcasts
     * ACTION_MEDIA_SCANNER_SCAN_FILE for the copy's file Uri. The keep-photo setting is checked
     * again here, in addition to the check at the call site.
     */
    private void broadcastMediaScan(final String path) {
        if (Config.isKeepPhoto()) {
            // Tell the media scanner about the new file so that it is immediately available to the user.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return saveToAlbum(params);
                }

                @Override
                protected void onPostExecute(String savedPath) {
                    scanMedia(savedPath);
                }

                protected String saveToAlbum(Void... voids) {
                    return FileUtils.saveToPictureDir(path);
                }

                protected void scanMedia(String path) {
                    super.onPostExecute(path);
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File file = new File(path);
                    Uri contentUri = Uri.fromFile(file);
                    mediaScanIntent.setData(contentUri);
                    JupiterApplication.getAppContext().sendBroadcast(mediaScanIntent);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
