/*
 * Runs a camera screen in one of two modes. In photo mode the preview is drawn through GPUImage on
 * the GLSurfaceView with a filter the user picks by swiping sideways. A shot is saved as a JPEG,
 * turned by an angle taken from the accelerometer, and stored in the cache directory twice, once
 * plain and once filtered. Then the preview screen opens. In video mode the camera previews
 * straight into the SurfaceView and a MediaRecorder records clips of up to 8 seconds. Mode changes
 * go through updateModeUi and then resetCameraViews, which reopen the camera. Most methods share
 * the camera, cameraType, recording and filterIndex fields.
 */
package com.lorrarex.doraemon.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.ThreadPool;
import com.lorrarex.doraemon.util.filter.CameraHelper;
import com.lorrarex.doraemon.util.filter.FilterTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Holds at most one open Camera in the camera field; releaseCamera nulls it, so methods that touch
 * the camera check for null first.
 */
public class FilterCameraActivity extends BaseActivity {

    /**
     * PHOTO uses the filtered GL preview and still capture; VIDEO uses the plain SurfaceView
     * preview and MediaRecorder.
     */
    public enum CameraType {
        PHOTO, VIDEO
    }

    /**
     * Starts as PHOTO; initState may replace it with the value passed in the intent.
     */
    CameraType cameraType = CameraType.PHOTO;

    /**
     * These views are filled in by ButterKnife.inject in onCreate and stay null until then.
     */
    @InjectView(R.id.camera_glsurfaceview) GLSurfaceView glSurfaceView;
    @InjectView(R.id.camera_surfaceview) SurfaceView surfaceView;
    @InjectView(R.id.filter_list) LinearLayout filterList;
    @InjectView(R.id.bottom_bar) RelativeLayout bottomBar;
    @InjectView(R.id.camera_back_button) ImageView backButton;
    @InjectView(R.id.camera_flash_button) ImageView flashButton;
    @InjectView(R.id.camera_shutter_button) ImageView shutterButton;
    @InjectView(R.id.camera_mode_button) ImageView modeButton;
    @InjectView(R.id.recording_progress) ProgressBar recordProgress;
    @InjectView(R.id.camera_album_button) ImageView albumButton;
    @InjectView(R.id.focus_layer) RelativeLayout focusLayer;
    @InjectView(R.id.camera_overlay_layout) RelativeLayout overlayLayout;
    @InjectView(R.id.camera_mask_view) View maskView;

    /**
     * Side length in pixels of the square focus indicator (50dp), set in initState;
     * moveFocusIndicator also uses it to keep the square on screen.
     */
    private int focusSize;
    private AnimationSet focusAnimation;

    private GPUImage gpuImage;
    /**
     * Index handed to cameraHelper; it starts at 0 and switchCamera cycles it.
     */
    int cameraId;
    Camera camera;
    /**
     * Kept across camera reopens: openCamera maps it to FLASH_MODE_ON in photo mode and
     * FLASH_MODE_TORCH in video mode.
     */
    private boolean flashOn;
    private MediaRecorder mediaRecorder;
    private Timer recordTimer;
    private TimerTask recordTimerTask;
    private String videoPath;
    /**
     * The same index selects the FilterTools filter and the label child in filterList, so labels
     * must be added in FilterTools order.
     */
    private int filterIndex;
    /**
     * The label drawn in white; applyFilter resets it to the normal color before it highlights the
     * new one.
     */
    private TextView selectedFilterText;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared against later move and up
     * positions.
     */
    private float downX;
    private float downY;
    /**
     * Set once a swipe has changed the filter, so one gesture changes it only once.
     */
    private boolean swiping;
    private CameraHelper cameraHelper = new CameraHelper(this);
    /**
     * Recreated by createFocusIndicator on every mode change.
     */
    ImageView focusIndicator;

    /**
     * Set just before prepare in startRecording and cleared only in stopMediaRecorder, which does
     * nothing while it is false.
     */
    boolean recording = false;
    /**
     * Degrees (0, 90 or 270) set by sensorListener and applied to the saved photo bitmap.
     */
    int photoRotation = 0;
    /**
     * Computed once when the class loads. For a 1080x1920 screen it is 2,073,600, which makes
     * minPreviewPixels 518,400 and midPreviewPixels 1,036,800.
     */
    private static final int screenPixels = SystemUtils.getScreenWidth() * SystemUtils.getScreenHeight();
    private static final int minPreviewPixels = screenPixels / 4;
    private static final int midPreviewPixels = screenPixels / 2;
    private SensorManager sensorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_camera_activity);
        // Injection must come before bindClickListeners and initState, because both use the
        // injected views.
        ButterKnife.inject(this);
        bindClickListeners();
        initState();
        // Only fetched here; the listener is registered in onResume and removed in onPause.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

    }

    private void initState() {
        // A non-empty extra must match an enum constant name exactly, or valueOf throws
        // IllegalArgumentException; a missing or empty extra leaves PHOTO.
        String cameraTypeExtra = getIntent().getStringExtra("filter_camera_type");
        if (!TextUtils.isEmpty(cameraTypeExtra)) {
            cameraType = CameraType.valueOf(cameraTypeExtra);
        }

        focusSize = SystemUtils.dpToPx(50.0F);
        focusAnimation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.focus_anim);

        // Restores the filter saved by the last applyFilter; with no saved name, index 1 is used.
        String selectedFilterName = Config.getFilterName();
        if (TextUtils.isEmpty(selectedFilterName)) {
            filterIndex = 1;
        } else {
            filterIndex = FilterTools.getFilterIndex(selectedFilterName);
        }

        // setup ui
        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) this.bottomBar.getLayoutParams();
        // Bottom bar takes 16% of the screen height, for example 307 px on a 1920 px screen.
        bottomLp.height = (int) (SystemUtils.getScreenHeight() * 0.16);

        // Labels must exist before applyFilter, which reads filterList.getChildAt(position) and
        // would get null otherwise.
        addFilterLabels();

        // setup camera
        gpuImage = new GPUImage(this);
        // The GL view is bound to GPUImage before any filter is set or camera attached to it.
        gpuImage.setGLSurfaceView(glSurfaceView);
        // The album button is hidden unless the device has both a front and a back camera.
        if (!cameraHelper.hasFrontCamera() || !cameraHelper.hasBackCamera()) {
            albumButton.setVisibility(View.GONE);
        }
        // In VIDEO mode updateModeUi replaces this with filter 0 right after.
        applyFilter(filterIndex);

        // Sets the mode's buttons and filter, then opens the camera through resetCameraViews.
        updateModeUi();
    }


    /**
     * Adds one label per filter in FilterTools order, so child i of filterList names filter i; the
     * current one starts white.
     */
    private void addFilterLabels() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        for (int i = 0; i < FilterTools.getFilterCount(); i++) {
            // Inflated without a parent, so its layout comes from the LayoutParams built below.
            TextView filterTextView = (TextView) inflater.inflate(R.layout.filter_index_name_textview, null);
            filterTextView.setText(FilterTools.filterNames.get(i));
            filterTextView.setTypeface(FontsUtils.getRoundedTypeface());
            if (filterIndex == i) {
                filterTextView.setTextColor(Color.WHITE);
                selectedFilterText = filterTextView;
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = SystemUtils.dpToPx(4.0F);
            lp.leftMargin = SystemUtils.dpToPx(4.0F);
            filterList.addView(filterTextView, lp);
        }
    }

    /**
     * Swipes change the filter only in photo mode, and a tap in either mode moves the focus box
     * and starts autofocus; the event always goes on to super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used so they match the screen-based margins set by
                // moveFocusIndicator.
                downX = event.getRawX();
                downY = event.getRawY();
                swiping = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (cameraType == CameraType.PHOTO) {
                    float moveX = event.getRawX();
                    float moveY = event.getRawY();
                    // A swipe needs more than 50 px of horizontal travel and more than twice as
                    // much horizontal as vertical. Down (100,500) and move (200,530) give 100/30 ≈
                    // 3.3, so it counts. A vertical change of 0 makes the float division Infinity,
                    // which also passes.
                    if (!swiping && Math.abs(moveX - downX) > 50
                            && Math.abs(moveX - downX) / Math.abs(moveY - downY) > 2) {
                        swiping = true;
                        // Right swipe goes to the previous filter and left to the next, both
                        // wrapping. With 10 filters, index 0 goes back to (0 − 1 + 10) % 10 = 9,
                        // and 9 goes forward to 0. Adding the count keeps the left operand
                        // non-negative, because Java's % keeps the sign of the dividend.
                        if (moveX > downX) {
                            // last filter
                            filterIndex = (filterIndex - 1 + FilterTools.getFilterCount()) % FilterTools.getFilterCount();
                            applyFilter(filterIndex);
                        } else {
                            // next filter
                            filterIndex = (filterIndex + 1) % FilterTools.getFilterCount();
                            applyFilter(filterIndex);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                int upX = (int) event.getRawX();
                int upY = (int) event.getRawY();
                // A tap is an up within 3 px of the down on both axes.
                if (Math.abs(upX - downX) <= 3 && Math.abs(upY - downY) <= 3) {
                    moveFocusIndicator(upX, upY);
                    // 聚焦
                    triggerAutoFocus();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Must run after injection, since every listener is set on an injected view.
     */
    private void bindClickListeners() {
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FilterCameraActivity.this, ScanAlbumActivity.class));
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back during a video recording returns to photo mode instead of leaving the
                // screen. cancelRecording clears recording first, so updateModeUi does not stop it
                // again.
                if (recording && cameraType == CameraType.VIDEO) {
                    cameraType = CameraType.PHOTO;
                    cancelRecording();
                    updateModeUi();
                } else {
                    finish();
                }
            }
        });

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFlash();
            }
        });

        shutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In photo mode a press takes a picture. In video mode the first press starts
                // recording, and a press while recording hands videoPath to processVideo.
                switch (cameraType) {
                    case PHOTO:
                        // 拍照
                        takePhoto();
                        break;
                    case VIDEO:
                        if (recording) {
                            onRecordTick();
                            processVideo(videoPath);
                        } else {
                            startRecording();
                        }
                        break;
                }
            }
        });

        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving video mode cancels an active recording, so the recorder lets go of the
                // camera before updateModeUi reopens it.
                if (cameraType == CameraType.PHOTO) {
                    cameraType = CameraType.VIDEO;
                } else if (cameraType == CameraType.VIDEO) {
                    if (recording) {
                        cancelRecording();
                    }
                    cameraType = CameraType.PHOTO;
                }
                updateModeUi();
            }
        });
    }

    // UI 切换。由 手机/录像 切换。手机下半部分显示过滤器列表，录像下半部分隐藏该list。
    final void updateModeUi() {
        // PHOTO brings back the filter at filterIndex. VIDEO sets filter 0, and through
        // applyFilter also saves filter 0's name to Config; filterIndex itself keeps its value.
        switch (cameraType) {
            case PHOTO:
                if (recording) {
                    cancelRecording();
                    processVideo(videoPath);
                }
                filterList.setVisibility(View.VISIBLE);
                applyFilter(filterIndex);

                modeButton.setImageResource(R.drawable.cam_video);
                shutterButton.setImageResource(R.drawable.cam_take);
                break;
            case VIDEO:
                applyFilter(0);
                filterList.setVisibility(View.GONE);

                modeButton.setImageResource(R.drawable.switch_camera_type_photo);
                shutterButton.setImageResource(R.drawable.cam_take_video);
                break;
        }
        // The camera is reopened last because openCamera's setup depends on the cameraType just
        // chosen.
        resetCameraViews();
    }

    private void resetCameraViews() {
        // The mask view is taken off the overlay on every reset; only PHOTO also hides it and
        // shows the GL view.
        if (maskView != null) overlayLayout.removeView(maskView);
        switch (cameraType) {
            case PHOTO:
                if (maskView != null) {
                    maskView.setVisibility(View.GONE);
                }
                glSurfaceView.setVisibility(View.VISIBLE);
                break;
        }
        // The indicator is rebuilt first, then the camera is released before it is reopened.
        createFocusIndicator();
        releaseCamera();
        openCamera();
    }

    // 录像模式下预览View的高度必须和录像的长宽比保持一致
    private void adjustPreviewHeight(Camera.Size previewSize) {
        // Camera sizes are landscape, so height/width is the portrait width-to-height ratio of the
        // preview. For 640x480 it is 0.75, so the view height becomes screenWidth / 0.75, or 1440
        // on a 1080 px wide screen.
        if (surfaceView != null) {
            float widthHeightRatio = (float) previewSize.height / (float) previewSize.width;
            if (widthHeightRatio != 4.0f / 3.0f) { // 目前预览size是4 x 3
                RelativeLayout.LayoutParams surfacelp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                surfacelp.height = (int) (SystemUtils.getScreenWidth() / widthHeightRatio);
                surfaceView.setLayoutParams(surfacelp);
            }
        }
    }

    // 拍照模式
    final void takePhoto() {
        // Does nothing without an open camera; the picture size is chosen again for every shot.
        if (camera != null) {

            Camera.Parameters params = camera.getParameters();
            Camera.Size pictureSize = choosePictureSize(params);
            params.setPictureSize(pictureSize.width, pictureSize.height);
            // Asks the camera to rotate the JPEG output by 90 degrees.
            params.setRotation(90);
            camera.setParameters(params);

            // Only the JPEG callback is given, so the data passed to onPhotoCaptured is the
            // compressed picture.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, final Camera camera) {
                    onPhotoCaptured(data, camera);
                }
            });
        }
    }

    // 拍照结束回调
    private void onPhotoCaptured(final byte[] data, final Camera camera) {
        // Freezes the preview on the captured frame through the field, which holds the same camera
        // that took the picture.
        this.camera.stopPreview();
        // File and bitmap work runs on ThreadPool instead of the callback thread.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                savePhoto(data);
            }
        });
    }


    // 保存图片到本地
    private void savePhoto(byte[] data) {
        // save photo
        File photoFile = createOutputFile();
        // The raw JPEG is first written to a temporary file; an IOException is only printed, and
        // the steps below still run.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(photoFile);
            fos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The temporary file is decoded and rotated by the accelerometer angle read at save time,
        // e.g. 90 when the phone was held sideways.
        Bitmap sourceBitmap = FileUtils.loadScaledBitmap(photoFile.getAbsolutePath(), 0, 0);
        Bitmap rotatedBitmap = FileUtils.rotateBitmap(sourceBitmap, photoRotation);

        // The temporary file is removed once decoded; only the rotated and filtered copies stay.
        photoFile.delete();

        // Saved at quality 100 under the current time in milliseconds.
        String rotatedPhotoFileName = System.currentTimeMillis() + ".jpg";
        FileUtils.saveBitmapToFile(rotatedBitmap, FileUtils.cacheDir, rotatedPhotoFileName, 100);

        // Switches the GL view to render on demand while GPUImage renders the filtered bitmap;
        // openFilePreview switches it back.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        Bitmap filteredBitmap = gpuImage.getBitmapWithFilterApplied(rotatedBitmap);
        // The "f" suffix keeps the filtered copy's name apart from the plain one even within the
        // same millisecond.
        String filteredPhotoFileName = System.currentTimeMillis() + "f.jpg";
        FileUtils.saveBitmapToFile(filteredBitmap, FileUtils.cacheDir, filteredPhotoFileName, 100);

        // Posted to the main looper because it starts an activity and changes the GL view.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                openFilePreview(rotatedPhotoFileName);
            }
        });
    }

    // 进入预览界面
    private void openFilePreview(String filename) {
        // Opens the plain rotated file, not the filtered one. Paths here, in createOutputFile and
        // in startRecording are built by joining strings onto FileUtils.cacheDir.
        FilterFileActivity.startFilterFile(this, FileUtils.cacheDir + filename, true, true);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        finish();
    }

    /**
     * Creates the cache directory if needed and returns a temporary file named by the current
     * time.
     */
    private static File createOutputFile() {
        File cacheDir = new File(FileUtils.cacheDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return new File(FileUtils.cacheDir + System.currentTimeMillis() + ".jpg");
    }


    /**
     * Sets the filter on GPUImage, hides the focus box, moves the white highlight and saves the
     * filter name. position must be a valid child index, or getChildAt returns null and
     * setTextColor throws.
     */
    private void applyFilter(int position) {
        GPUImageFilter filter = FilterTools.createFilter(position);
        gpuImage.setFilter(filter);
        if (focusIndicator != null) {
            focusIndicator.clearAnimation();
            focusIndicator.setVisibility(View.GONE);
        }
        if (selectedFilterText != null) {
            selectedFilterText.setTextColor(getResources().getColor(R.color.filter_index_name_color));
        }
        selectedFilterText = (TextView) filterList.getChildAt(position);
        selectedFilterText.setTextColor(getResources().getColor(R.color.white));

        Config.setFilterName(FilterTools.getFilterName(position));
    }

    /**
     * Opens the camera on every resume and listens to the accelerometer at the normal rate;
     * onPause undoes both.
     */
    @Override
    protected void onResume() {
        super.onResume();
        openCamera();

        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recording stops before releaseCamera, while the recorder still holds the unlocked
        // camera.
        if (recording) cancelRecording();
        releaseCamera();
        sensorManager.unregisterListener(sensorListener);
    }

    /**
     * Sets photoRotation from how the device is held, using only readings close to 1 g.
     */
    SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // Readings are scaled to units of g and the Y and Z signs flipped, with X flipped just
            // below.
            float x = sensorEvent.values[SensorManager.DATA_X] / SensorManager.GRAVITY_EARTH;
            float y = -sensorEvent.values[SensorManager.DATA_Y] / SensorManager.GRAVITY_EARTH;
            float z = -sensorEvent.values[SensorManager.DATA_Z] / SensorManager.GRAVITY_EARTH;

            // reverse x
            x = -x;

            // Magnitude near 1 means the device is not being shaken; only then is the vector
            // normalized and used.
            float magnitude = (float) Math.sqrt(x * x + y * y + z * z);

            float normalizeFactor = 1f / magnitude;

            final float VALUE_DRIFT = 0.1f;
            if (Math.abs(1.0f - magnitude) < VALUE_DRIFT) {
                x = x * normalizeFactor;
                y = y * normalizeFactor;
                z = z * normalizeFactor;

                // |z| ≥ 0.9 means lying flat, so 0 is used. |z| ≤ 0.08 means upright, so the sign
                // of x picks 270 or 90. Tilts in between keep the last angle. A reading of (9.81,
                // 0, 0) gives x = −1 after the flip, so 90.
                if (Math.abs(z) >= 0.9) {
                    photoRotation = 0;
                } else if (Math.abs(z) <= 0.08) {
                    if (x >= 0) {
                        photoRotation = 270;
                    } else {
                        photoRotation = 90;
                    }
                }
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    /**
     * Runs on the main thread; message 1001 hides the focus box after a delay set in
     * triggerAutoFocus.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // 对焦结束后隐藏聚焦View
                    if (focusIndicator != null) {
                        focusIndicator.setVisibility(View.GONE);
                    }
                    break;
            }

        }

    };

    /**
     * Releases the current camera before opening the next index.
     */
    public void switchCamera() {
        releaseCamera();

        // With 2 cameras the id goes 0 → 1 → 0.
        cameraId = (cameraId + 1) % cameraHelper.getNumberOfCameras();

        // 重新打开
        openCamera();
    }


    // 开关闪光灯
    final void toggleFlash() {
        // Ignored without an open camera. Turning off is done inline here; turning on is done in
        // turnFlashOn.
        if (camera != null) {
            flashOn = !flashOn;
            if (flashOn) {
                turnFlashOn();
            } else {
                flashButton.setImageResource(R.drawable.cam_flash_off);
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
            }
        }
    }

    /**
     * Uses ON in photo mode, so the flash fires with the shot, and TORCH in video mode, so the
     * light stays on while recording.
     */
    private void turnFlashOn() {
        flashButton.setImageResource(R.drawable.cam_flash_on);
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(cameraType == CameraType.PHOTO ?
                Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(params);
    }

    /**
     * On failure the exception is printed and it returns before the buttons are enabled or
     * parameters set.
     */
    private void openCamera() {
        try {
            camera = cameraHelper.openCamera(cameraId);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        shutterButton.setEnabled(true);
        albumButton.setEnabled(true);
        flashButton.setEnabled(true);

        // The same Parameters object is used for the preview and reaches startPreview, possibly
        // later through the surface callback.
        final Camera.Parameters params = camera.getParameters();
        params.setPictureFormat(PixelFormat.JPEG);
        switch (cameraType) {
            case PHOTO:
                params.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
                // Photo preview size is chosen by screen area and aspect; see
                // choosePhotoPreviewSize.
                Camera.Size photoPreviewSize = choosePhotoPreviewSize(params);
                params.setPreviewSize(photoPreviewSize.width, photoPreviewSize.height);
                camera.setDisplayOrientation(90);
                camera.setParameters(params);

                // setup gpuImage
                int rotation = cameraHelper.getCameraDisplayOrientation(this, cameraId);
                // Front cameras are mirrored, so their preview is flipped horizontally; rotation
                // comes from cameraHelper for this camera and display.
                CameraHelper.CameraInfo cameraInfo = new CameraHelper.CameraInfo();
                cameraHelper.getCameraInfo(cameraId, cameraInfo);
                boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                gpuImage.setUpCamera(camera, rotation, flipHorizontal, false);

                break;
            case VIDEO:
                // Video mode uses torch, since a flash that only fires with a still picture would
                // not light the video.
                params.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                // Preview stops so it can be moved from GPUImage to the SurfaceView.
                camera.stopPreview();
                // When the surface is not ready yet, preview starts from surfaceCreated instead. A
                // new callback is added on each such open.
                if (surfaceView.getHolder().getSurface() == null || !surfaceView.getHolder().getSurface().isValid()) {
                    surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                        @Override
                        public void surfaceCreated(SurfaceHolder surfaceHolder) {
                            startPreview(params);
                        }

                        @Override
                        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

                        }

                        @Override
                        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

                        }
                    });
                } else {
                    startPreview(params);
                }
                break;
        }
    }

    /**
     * Picks a size near 4:3, sizes the SurfaceView to fit it, and points the preview at the
     * SurfaceView instead of GPUImage's texture.
     */
    private void startPreview(Camera.Parameters params) {
        Camera.Size displayPreviewSize = chooseDisplayPreviewSize(params);
        params.setPreviewSize(displayPreviewSize.width, displayPreviewSize.height);
        adjustPreviewHeight(displayPreviewSize);
        camera.setDisplayOrientation(90);
        camera.setParameters(params);
        try {
            // Clears the texture target that GPUImage set in photo mode before the display holder
            // is set.
            camera.setPreviewTexture(null);
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the preview callback before release so no frames arrive afterwards, then nulls the
     * field so the null checks elsewhere see a closed camera.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    // 分辨率越高保存越慢，因此要确定一个分辨率的标准
    private Camera.Size choosePhotoPreviewSize(Camera.Parameters params) {
        // Tries minimum areas of minPreviewPixels, then midPreviewPixels, then 0, and returns the
        // first non-null result.
        Camera.Size size = findSizeByArea(params, minPreviewPixels, SystemUtils.getScreenWidth(), SystemUtils.getScreenHeight());
        if (size == null) {
            size = findSizeByArea(params, midPreviewPixels, SystemUtils.getScreenWidth(), SystemUtils.getScreenHeight());
        }
        if (size == null) {
            size = findSizeByArea(params, 0, SystemUtils.getScreenWidth(), SystemUtils.getScreenHeight());
        }

        return size;
    }

    // 获取预览尺寸
    private Camera.Size chooseDisplayPreviewSize(Camera.Parameters params) {
        // Returns null when the camera lists no preview sizes.
        List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
        if (supportedPreviewSizes == null || supportedPreviewSizes.isEmpty()) {
            return null;
        }
        Camera.Size bestSize = null;
        for (Camera.Size size : supportedPreviewSizes) {
            // A size of exactly screenWidth by screenWidth/4*3 wins at once. Integer division runs
            // first: on a 1080 px screen that is 1080/4 = 270, times 3 = 810, so 1080x810.
            if (size.height == SystemUtils.getScreenWidth() / 4 * 3
                    && size.width == SystemUtils.getScreenWidth()) {
                return size;
            }
            float sizeRatio = (float) size.width / size.height;
            if (bestSize == null) {
                bestSize = size;
                continue;
            }
            float bestSizeRatio = (float) bestSize.width / bestSize.height;
            // Otherwise the size whose width/height is closest to 4:3 is kept.
            if (Math.abs(bestSizeRatio - 4.0f / 3.0f) > Math.abs(sizeRatio - 4.0f / 3.0f)) {
                bestSize = size;
            } else if (Math.abs(bestSizeRatio - 4.0f / 3.0f) == Math.abs(sizeRatio - 4.0f / 3.0f)) {
                // On equal distance from 4:3, a size closer to the target width or height replaces
                // the current best.
                if (Math.abs(bestSize.width - SystemUtils.getScreenWidth()) > Math.abs(size.width - SystemUtils.getScreenWidth()) ||
                        Math.abs(bestSize.height - SystemUtils.getScreenWidth() / 4 * 3) > Math.abs(size.height - SystemUtils.getScreenWidth() / 4 * 3)) {
                    bestSize = size;
                }
            }
        }

        return bestSize;
    }

    /**
     * Among supported preview sizes with area ≥ minPixels and short/long edge ratio ≥ the screen's
     * width/height, returns the smallest by area; returns null if none pass.
     */
    private Camera.Size findSizeByArea(Camera.Parameters params, int minPixels,
                                       int screenWidth, int screenHeight) {
        List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
        Camera.Size preferSize = null;
        // Portrait screens give a ratio below 1, e.g. 1080/1920 = 0.5625, to compare with the
        // short/long edge ratio of each size.
        float screenRatio = (float) screenWidth / (float) screenHeight;
        for (Camera.Size size : supportedPreviewSizes) {
            int shortEdge = Math.min(size.width, size.height);
            int longEdge = Math.max(size.width, size.height);
            // With a 1080x1920 screen and a 518,400 floor, 640x480 (307,200) is skipped. 1280x720
            // (921,600) and 1920x1080 both pass, and 1280x720 is kept as the smaller one.
            if (shortEdge * longEdge < minPixels) continue;
            float sizeRatio = (float) shortEdge / longEdge;
            // 720/1280 equals 0.5625 exactly, so a size with the screen's own aspect is not
            // rejected.
            if (sizeRatio < screenRatio) {
                continue;
            }
            // Equal or larger area than the current pick is skipped, so on ties the earlier size
            // is kept.
            if (preferSize != null && shortEdge * longEdge >= preferSize.width * preferSize.height) continue;
            preferSize = size;
        }

        return preferSize;
    }

    // 选择不小于屏幕像素的最小拍照尺寸
    private Camera.Size choosePictureSize(Camera.Parameters params) {
        // Picks the smallest picture size whose area is at least the screen's pixel count, and
        // falls back to the first listed size when none is large enough.
        List<Camera.Size> allSizes = params.getSupportedPictureSizes();
        Camera.Size preferSize = null;
        for (Camera.Size size : allSizes) {
            // On a 2,073,600-pixel screen, 1920x1080 has exactly that area and qualifies, while
            // 1280x720 does not.
            if (size.width * size.height < screenPixels) {
                continue;
            }

            if (preferSize == null || size.width * size.height < preferSize.width * preferSize.height) {
                preferSize = size;
            }
        }

        if (preferSize == null) {
            preferSize = allSizes.get(0);
        }

        return preferSize;
    }

    /**
     * Uses the same closest-to-4:3 rule as chooseDisplayPreviewSize but with a fixed 640x480
     * target; it needs an open camera.
     */
    public Camera.Size getVideoSize() {
        Camera.Parameters params = camera.getParameters();
        List<Camera.Size> supportedVideoSizes = params.getSupportedVideoSizes();
        // When the camera reports no separate video sizes, its preview sizes are used instead.
        if (supportedVideoSizes  == null) {
            supportedVideoSizes = camera.getParameters().getSupportedPreviewSizes();
        }

        if (supportedVideoSizes == null || supportedVideoSizes.isEmpty()) {
            return null;
        }
        Camera.Size bestSize = null;
        for (Camera.Size size : supportedVideoSizes) {
            // An exact 640x480 entry is returned at once.
            if (size.height == 480
                    && size.width == 640) {
                return size;
            }
            float sizeRatio = (float) size.width / size.height;
            if (bestSize == null) {
                bestSize = size;
                continue;
            }
            float bestSizeRatio = (float) bestSize.width / bestSize.height;
            if (Math.abs(bestSizeRatio - 4.0f / 3.0f) > Math.abs(sizeRatio - 4.0f / 3.0f)) {
                bestSize = size;
            } else if (Math.abs(bestSizeRatio - 4.0f / 3.0f) == Math.abs(sizeRatio - 4.0f / 3.0f)) {
                if (Math.abs(bestSize.width - 640) > Math.abs(size.width - 640) ||
                        Math.abs(bestSize.height - 480) > Math.abs(size.height - 480)) {
                    bestSize = size;
                }
            }
        }

        return bestSize;
    }

    /**
     * Shows the animated focus box and starts autofocus; the box is hidden when focus ends, when
     * autoFocus throws, or at once when no camera is open.
     */
    private void triggerAutoFocus() {
        if (camera != null) {
            try {
                // Removes a pending hide from an earlier tap so it cannot hide the new box early.
                handler.removeMessages(1001);
                final long focusStartTime = System.currentTimeMillis();
                if (focusIndicator != null) {
                    focusIndicator.setVisibility(View.VISIBLE);
                    focusIndicator.startAnimation(focusAnimation);
                }
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean b, Camera camera) {
                        // Elapsed time is measured from the tap to the focus result.
                        long elapsed = System.currentTimeMillis() - focusStartTime;
                        if (focusIndicator != null) {
                            focusIndicator.clearAnimation();
                            // A focus result under 150 ms still keeps the box visible for 250 ms
                            // in total. For example, at 100 ms the hide is posted 150 ms later.
                            if (elapsed < 150) {
                                handler.sendMessageDelayed(handler.obtainMessage(1001), 250 - elapsed);
                            } else {
                                focusIndicator.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // autoFocus can throw a RuntimeException, for example when the preview is not
                // running; the box is then hidden.
                if (focusIndicator != null) {
                    focusIndicator.setVisibility(View.GONE);
                }
            }
        } else {
            if (focusIndicator != null) {
                focusIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only one indicator stays in focusLayer: the old one is removed before a hidden focusSize
     * square is added.
     */
    private void createFocusIndicator() {
        // 聚焦View
        if (focusIndicator != null) {
            focusLayer.removeView(focusIndicator);

        }
        // Built with the application context.
        focusIndicator = new ImageView(getApplicationContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(focusSize, focusSize);
        focusIndicator.setImageResource(R.drawable.focus_shape);
        focusIndicator.setLayoutParams(params);
        focusIndicator.setVisibility(View.GONE);
        focusLayer.addView(focusIndicator);
    }

    /**
     * Centers the box on the tap and clamps it inside the screen.
     */
    private void moveFocusIndicator(int x, int y) {
        if (focusIndicator != null ) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) focusIndicator.getLayoutParams();
            // With a 150 px box, a tap at x = 10 gives −65 and is clamped to 0. On a 1080 px
            // screen, x = 1070 gives 995, which is clamped to 930.
            int marginLeft = x - focusSize / 2;
            if (marginLeft < 0) {
                marginLeft = 0;
            } else if (marginLeft > SystemUtils.getScreenWidth() - focusSize) {
                marginLeft = SystemUtils.getScreenWidth() - focusSize;
            }
            lp.leftMargin = marginLeft;
            // The same clamping applies vertically against the screen height.
            int marginTop = y - focusSize / 2;
            if (marginTop < 0) {
                marginTop = 0;
            } else if (marginTop > SystemUtils.getScreenHeight() - focusSize) {
                marginTop = SystemUtils.getScreenHeight() - focusSize;
            }
            lp.topMargin = marginTop;
            focusIndicator.setLayoutParams(lp);
        }
    }

    // 录像模式


    public void cancelRecording() {
        // Stops the timer, restores the video-mode idle buttons and stops the recorder; the filter
        // list stays hidden as video mode needs.
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recordTimerTask != null) {
            recordTimerTask.cancel();
            recordTimerTask = null;
        }

        shutterButton.setImageResource(R.drawable.cam_take_video);
        albumButton.setVisibility(View.VISIBLE);
        recordProgress.setVisibility(View.GONE);

        stopMediaRecorder();
    }

    /**
     * The progress maximum of 8000 matches the recorder's 8000 ms maximum duration.
     */
    public void startRecording() {
        filterList.setVisibility(View.GONE);
        albumButton.setVisibility(View.GONE);

        shutterButton.setImageResource(R.drawable.cam_take_video_stop);
        recordProgress.setVisibility(View.VISIBLE);
        recordProgress.setMax(8000);
        recordProgress.setProgress(0);

        // Stops and releases any recorder still running before a new one is made.
        stopMediaRecorder();

        // The orientation hint set here is replaced below for each camera facing.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setOrientationHint(90);
        // Chosen before the camera is handed to the recorder, since getVideoSize reads camera
        // parameters.
        Camera.Size videoSize = getVideoSize();

        CameraHelper.CameraInfo cameraInfo = new CameraHelper.CameraInfo();
        cameraHelper.getCameraInfo(cameraId, cameraInfo);
        boolean isFrontCamera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

        // The camera is unlocked so MediaRecorder can use it. The back camera gets a 90 degree
        // hint and the front camera 270, so both play upright in portrait.
        if (!isFrontCamera) {
            camera.setDisplayOrientation(90);
            camera.unlock();
            mediaRecorder.setOrientationHint(90);
            mediaRecorder.setCamera(camera);
        } else {
            camera.setDisplayOrientation(90);
            camera.unlock();
            mediaRecorder.setOrientationHint(270);
            mediaRecorder.setCamera(camera);
        }
        // MediaRecorder needs this order: sources, then output format, then encoders and video
        // size, and prepare last.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        mediaRecorder.setVideoSize(videoSize.width, videoSize.height);

        // Only the frame rate is taken from the high-quality profile; the bitrate is a fixed
        // 967,679 bits per second.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
        mediaRecorder.setVideoEncodingBitRate(967679);
        // Recording stops by itself after 8 seconds.
        mediaRecorder.setMaxDuration(8000);

        // The output is a new MP4 in the cache directory named by the current time; a file already
        // at that path is deleted.
        videoPath = FileUtils.cacheDir + System.currentTimeMillis() + ".mp4";
        File file = new File(videoPath);
        if (file.exists()) {
            file.delete();
        }

        // setup preview display
        mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());

        // Output file and preview surface must be set before prepare.
        mediaRecorder.setOutputFile(videoPath);
        // Set before prepare so that a failed prepare or start, which calls cancelRecording, still
        // passes the check in stopMediaRecorder and releases the recorder.
        recording = true;
        try {
            // Any failure here is printed and the recording is cancelled, which also resets the
            // buttons.
            mediaRecorder.prepare();
            mediaRecorder.start();
            startRecordTimer();
        } catch (Exception e) {
            e.printStackTrace();
            cancelRecording();
        }
    }

    /**
     * Acts only while recording with a recorder present; stop and reset sit in a try because stop
     * throws when nothing was recorded.
     */
    private void stopMediaRecorder() {
        if (recording && mediaRecorder != null) {
            try {
                mediaRecorder.stop();
                mediaRecorder.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag is cleared and the recorder released even if stop failed, so the next
            // startRecording begins with no recorder.
            recording = false;
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * The timer runs on its own background thread, not the main thread; cancelRecording cancels
     * both timer and task.
     */
    private void startRecordTimer() {
        recordTimer = new Timer();
        recordTimerTask = new TimerTask() {
            @Override
            public void run() {
                onRecordTick();
            }
        };
        // Calls onRecordTick every 5 ms, starting 5 ms after scheduling.
        recordTimer.scheduleAtFixedRate(recordTimerTask, 5, 5);
    }

    final void onRecordTick() {
    }

    private void processVideo(final String path) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {

            }
        });

    }
}
