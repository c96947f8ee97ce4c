package com.lorrarex.doraemon;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lorrarex.doraemon.activity.FilterCameraActivity;
import com.lorrarex.doraemon.activity.FilterFileActivity;
import com.lorrarex.doraemon.activity.MultiCardActivity;
import com.lorrarex.doraemon.activity.ScanAlbumActivity;
import com.lorrarex.doraemon.activity.TopicSubjectListActivity;
import com.lorrarex.doraemon.api.model.Topic;
import com.lorrarex.doraemon.event.GetPictureEvent;
import com.lorrarex.doraemon.fragment.BaseSubjectListFragment;
import com.lorrarex.doraemon.fragment.SendSubjectFragment;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.filter.FilterTools;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7-10: posting a card with text, a topic, a camera or album photo; the camera's video mode. */
public class PostingTest extends AppTestBase {

    private Application app;

    /** The host's parts: GL version, cameras, accelerometer, camcorder profile; no fix kept from earlier tests. */
    @Before
    public void host() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(DoraemonLocationManager.class, "instance", null);
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        ShadowCamera.clearCameraInfo();
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(facing, info);
        }
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(8, 1, 2, 967679, 30, 640, 480, 3, 96000, 44100, 1, 1));
    }

    @Test
    public void postsTextCardFromMainScreen() throws Exception {
        View post = openPost(main());
        EditText input = post.findViewById(R.id.input);
        input.setText("  hello from the main screen  ");
        SoundPool sounds = ReflectionHelpers.getField(SoundHelper.getInstance(), "soundPool");
        shadowOf(sounds).clearPlayed();
        send(post, "Sent");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.post_success));
        assertFalse(post.isShown());
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, post.findViewById(R.id.loading_layout).getVisibility());
        JsonElement card = card("hello from the main screen");
        assertEquals(39.9, card.getAsJsonObject().get("lat").getAsDouble(), 1e-6);
        assertEquals("Beijing", card.getAsJsonObject().get("locationName").getAsString());
    }

    @Test
    public void postsCameraPhoto() throws Exception {
        View post = openPost(main());
        post.findViewById(R.id.camera).performClick();
        FilterCameraActivity cam = Robolectric.buildActivity(FilterCameraActivity.class, started(FilterCameraActivity.class)).setup().get();
        LinearLayout names = cam.findViewById(R.id.filter_list);
        assertEquals(FilterTools.getFilterCount(), names.getChildCount());
        assertEquals(FilterTools.filterNames.get(1), ((TextView) names.getChildAt(1)).getText().toString());
        touch(cam, 300, 400, 100, 410);
        assertEquals(FilterTools.getFilterName(2), Config.getFilterName());
        assertEquals(Color.WHITE, ((TextView) names.getChildAt(2)).getCurrentTextColor());
        touch(cam, 100, 400, 300, 410);
        assertEquals(FilterTools.getFilterName(1), Config.getFilterName());
        touch(cam, 150, 200, 150, 200);
        View ring = ((ViewGroup) cam.findViewById(R.id.focus_layer)).getChildAt(0);
        assertEquals(View.VISIBLE, ring.getVisibility());
        assertEquals(150 - ring.getLayoutParams().width / 2, ((RelativeLayout.LayoutParams) ring.getLayoutParams()).leftMargin);
        Camera camera = ReflectionHelpers.getField(cam, "camera");
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        cam.findViewById(R.id.camera_flash_button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
        assertIcon(R.drawable.cam_flash_on, cam.findViewById(R.id.camera_flash_button));
        cam.findViewById(R.id.camera_flash_button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        File photo = shoot(cam, 64, 48);
        assertTrue(photo.getPath().startsWith(FileUtils.cacheDir));
        // GPUImage has no EGL here: the filtered copy is never written and the preview is not opened.
        FilterFileActivity.startFilterFile(cam, photo.getPath(), true, true);
        FilterFileActivity filter = Robolectric.buildActivity(FilterFileActivity.class, started(FilterFileActivity.class)).setup().get();
        assertEquals(View.VISIBLE, filter.findViewById(R.id.take_picture).getVisibility());
        ViewPager pager = filter.findViewById(R.id.filter_viewpager);
        LinearLayout labels = filter.findViewById(R.id.filter_index_layout);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertEquals(Color.WHITE, ((TextView) labels.getChildAt(2)).getCurrentTextColor());

        EventBus.getDefault().post(new GetPictureEvent(photo.getPath(), photo.getPath(), true));
        waitUntil(() -> post.findViewById(R.id.send).isEnabled());
        assertEquals(View.VISIBLE, post.findViewById(R.id.camera_indicator).getVisibility());
        assertNotNull(((ImageView) post.findViewById(R.id.picture)).getDrawable());
        send(post, "Sent");
        String url = card(null).getAsJsonObject().getAsJsonObject("media").get("url").getAsString();
        try (InputStream in = new URL(url).openStream()) {
            Bitmap served = BitmapFactory.decodeStream(in);
            assertEquals(64, served.getWidth());
        }
        waitUntil(() -> new File(FileUtils.pictureDir).list((d, n) -> n.startsWith("bala_")).length > 0);
        waitUntil(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
    }

    @Test
    public void postsAlbumPhoto() throws Exception {
        File dir = new File(app.getCacheDir(), "dcim");
        dir.mkdirs();
        File older = jpegFile(new File(dir, "older.jpg"), 40, 30);
        File newer = jpegFile(new File(dir, "newer.jpg"), 40, 30);
        File gif = jpegFile(new File(dir, "moving.gif"), 40, 30);
        Album.rows = new Object[][]{{newer.getPath(), "image/jpeg", 200L}, {gif.getPath(), "image/gif", 300L},
                {older.getPath(), "image/png", 100L}};
        Robolectric.setupContentProvider(Album.class, "media");
        View post = openPost(main());
        post.findViewById(R.id.album).performClick();
        ScanAlbumActivity album = Robolectric.buildActivity(ScanAlbumActivity.class, started(ScanAlbumActivity.class)).setup().get();
        RecyclerView grid = album.findViewById(R.id.album_recycler_view);
        waitUntil(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);
        assertEquals(4, ((android.support.v7.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        grid.getChildAt(0).findViewById(R.id.scan_photo_item).performClick();
        Intent intent = started(FilterFileActivity.class);
        assertEquals(FileUtils.cacheDir + "newer.jpg", intent.getStringExtra("file_path"));
        assertFalse(intent.getBooleanExtra("is_from_camera", true));
        assertTrue(new File(FileUtils.cacheDir, "newer.jpg").exists());
        assertTrue(album.isFinishing());

        FilterFileActivity filter = Robolectric.buildActivity(FilterFileActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, filter.findViewById(R.id.album).getVisibility());
        assertEquals(View.GONE, filter.findViewById(R.id.take_picture).getVisibility());
        String path = intent.getStringExtra("file_path");
        EventBus.getDefault().post(new GetPictureEvent(path, path, false));
        waitUntil(() -> post.findViewById(R.id.send).isEnabled());
        assertEquals(View.VISIBLE, post.findViewById(R.id.album_indicator).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.camera_indicator).getVisibility());
        filter.findViewById(R.id.close).performClick();
        assertTrue(filter.isFinishing());
        assertFalse(post.findViewById(R.id.send).isEnabled());
        assertEquals(View.GONE, post.findViewById(R.id.album_indicator).getVisibility());
    }

    @Test
    public void videoModeStartsAndCancelsRecording() {
        FilterCameraActivity cam = Robolectric.buildActivity(FilterCameraActivity.class).setup().get();
        View mode = cam.findViewById(R.id.camera_mode_button), shutter = cam.findViewById(R.id.camera_shutter_button);
        for (int exit : new int[]{R.id.camera_back_button, R.id.camera_mode_button}) {
            mode.performClick();
            assertEquals(View.GONE, cam.findViewById(R.id.filter_list).getVisibility());
            assertIcon(R.drawable.switch_camera_type_photo, mode);
            assertIcon(R.drawable.cam_take_video, shutter);
            shutter.performClick();
            MediaRecorder recorder = ReflectionHelpers.getField(cam, "mediaRecorder");
            ShadowMediaRecorder shadow = shadowOf(recorder);
            assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
            assertTrue(shadow.getOutputPath().startsWith(FileUtils.cacheDir) && shadow.getOutputPath().endsWith(".mp4"));
            assertEquals(8000, shadow.getMaxDuration());
            android.widget.ProgressBar progress = cam.findViewById(R.id.recording_progress);
            assertEquals(View.VISIBLE, progress.getVisibility());
            assertEquals(8000, progress.getMax());
            assertIcon(R.drawable.cam_take_video_stop, shutter);
            cam.findViewById(exit).performClick();
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
            assertEquals(View.GONE, progress.getVisibility());
            assertEquals(View.VISIBLE, cam.findViewById(R.id.filter_list).getVisibility());
            assertIcon(R.drawable.cam_video, mode);
            assertFalse(cam.isFinishing());
        }
    }

    @Test
    public void sendButtonFollowsTextLengthAndPicture() throws Exception {
        View post = openPost(main());
        EditText input = post.findViewById(R.id.input);
        View send = post.findViewById(R.id.send);
        TextView counter = post.findViewById(R.id.more_words);
        assertFalse(send.isEnabled());
        input.setText("     ");
        assertFalse(send.isEnabled());
        input.setText(repeat(200));
        assertTrue(send.isEnabled());
        assertEquals(View.GONE, counter.getVisibility());
        input.setText(repeat(201));
        assertFalse(send.isEnabled());
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("-1", counter.getText().toString());
        input.setText("");
        assertEquals(View.GONE, counter.getVisibility());
        File picture = jpegFile(new File(app.getCacheDir(), "only.jpg"), 40, 30);
        EventBus.getDefault().post(new GetPictureEvent(picture.getPath(), picture.getPath(), true));
        waitUntil(send::isEnabled);
        EventBus.getDefault().post(new com.lorrarex.doraemon.event.DeletePictureEvent());
        assertFalse(send.isEnabled());
    }

    @Test
    public void topicPostKeepsPrefixAndBelongsToTopic() throws Exception {
        Topic travel = new Gson().fromJson(get("/recommendTopics?limit=10").getAsJsonArray().get(1), Topic.class);
        Activity list = topicList(travel);
        BaseSubjectListFragment fragment = (BaseSubjectListFragment) list.getFragmentManager().getFragments().get(0);
        RecyclerView cards = fragment.recyclerView;
        waitUntil(() -> cards.getAdapter() != null);
        cards.scrollToPosition(1);
        waitUntil(() -> cards.getLayoutManager().findViewByPosition(1) != null);
        ViewGroup addRow = (ViewGroup) cards.getLayoutManager().findViewByPosition(1);
        assertEquals(View.GONE, addRow.getChildAt(1).getVisibility());
        addRow.getChildAt(0).performClick();
        View post = sendView(list);
        EditText input = post.findViewById(R.id.input);
        assertEquals("#Travel", input.getText().toString());
        input.setText("");
        assertEquals("#Travel", input.getText().toString());
        input.setText("#Trav");
        assertEquals("#Travel", input.getText().toString());
        input.setText("#Travel to the sea");
        send(post, "Sent");
        assertTrue(get("/topicSubjects?topicId=" + travel.getId() + "&limit=50&udid=x").toString().contains(" to the sea"));
        waitUntil(() -> ((ViewGroup) cards.getLayoutManager().findViewByPosition(1)).getChildAt(1).isShown());
        assertEquals("#Travel", ((EditText) openTopicPost(list).findViewById(R.id.input)).getText().toString());

        Topic gone = new Gson().fromJson("{\"id\":99,\"text\":\"Gone\"}", Topic.class);
        View other = openTopicPost(topicList(gone));
        ((EditText) other.findViewById(R.id.input)).setText("#Gone lost");
        send(other, "Sending failed");
        assertEquals(View.GONE, other.findViewById(R.id.loading_layout).getVisibility());
        assertTrue(other.findViewById(R.id.send).isEnabled());
    }

    @Test
    public void postingNeedsLocationAndNetwork() throws Exception {
        Activity main = Robolectric.buildActivity(MultiCardActivity.class).setup().get();
        main.findViewById(R.id.add_subject).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Can't get your location yet", ShadowToast.getTextOfLatestToast());
        assertNull(sendFragment(main));
        View post = openPost(fix(main));
        ((EditText) post.findViewById(R.id.input)).setText("offline words");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        post.findViewById(R.id.send).performClick();
        assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(post.isShown());
        assertFalse(get("/recentSubjects?limit=50&udid=x").toString().contains("offline words"));
    }

    @Test
    public void photoIsTurnedBySensorRotation() throws Exception {
        FilterCameraActivity cam = Robolectric.buildActivity(FilterCameraActivity.class).setup().get();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        float[][] poses = {{1, 0, 0}, {-1, 0, 0}, {0, 0, 1}};
        int[] widths = {30, 30, 40};
        for (int k = 0; k < poses.length; k++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(poses[k]).build());
            Bitmap saved = decode(shoot(cam, 40, 30));
            assertEquals(widths[k], saved.getWidth());
        }
    }

    // --- the host's media store: the rows the test gives, as MediaStore answers the app's query

    public static class Album extends ContentProvider {
        static Object[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, uri);
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED});
            java.util.List<Object[]> kept = new java.util.ArrayList<>();
            for (Object[] row : rows) {
                if (java.util.Arrays.asList(args).contains(row[1])) {
                    kept.add(row);
                }
            }
            kept.sort((a, b) -> Long.compare((Long) a[2], (Long) b[2]));
            kept.forEach(cursor::addRow);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    // --- helpers

    private Activity main() {
        return fix(Robolectric.buildActivity(MultiCardActivity.class).setup().get());
    }

    /** The host's LocationManager hands the app a fix in Beijing. */
    private Activity fix(Activity activity) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(DoraemonLocationManager.getInstance().getLocation());
        return activity;
    }

    private View openPost(Activity main) {
        main.findViewById(R.id.add_subject).performClick();
        return sendView(main);
    }

    private Activity topicList(Topic topic) {
        Intent intent = new Intent(app, TopicSubjectListActivity.class).putExtra("topic", topic);
        return fix(Robolectric.buildActivity(TopicSubjectListActivity.class, intent).setup().get());
    }

    private View openTopicPost(Activity list) {
        list.findViewById(R.id.add_subject).performClick();
        return sendView(list);
    }

    private static SendSubjectFragment sendFragment(Activity activity) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof SendSubjectFragment) {
                return (SendSubjectFragment) f;
            }
        }
        return null;
    }

    private static View sendView(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        SendSubjectFragment fragment = sendFragment(activity);
        assertNotNull(fragment);
        assertTrue(fragment.isVisible());
        return fragment.getView();
    }

    private static void send(View post, String toast) {
        ShadowToast.reset();
        assertTrue(post.findViewById(R.id.send).isEnabled());
        post.findViewById(R.id.send).performClick();
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Intent started(Class<?> activity) {
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A finger down at one point and up at another, as the window hands it to the camera screen. */
    private static void touch(Activity activity, float x0, float y0, float x1, float y1) {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void assertIcon(int drawable, View view) {
        assertEquals(drawable, shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
    }

    /**
     * The host's camera answers the shutter: the app's picture callback gets a JPEG of the size given
     * (Robolectric's camera itself answers with no bytes). The host's GL then draws frames until the
     * app's save has run through GPUImage. Returns the photo the app saved in the cache.
     */
    private File shoot(FilterCameraActivity cam, int width, int height) throws Exception {
        File crashes = new File(app.getFilesDir(), "crash");
        int before = crashes.list() == null ? 0 : crashes.list().length;
        long start = System.currentTimeMillis();
        Camera.PictureCallback callback = null;
        for (int i = 1; callback == null; i++) {
            Class<?> c = Class.forName(FilterCameraActivity.class.getName() + "$" + i);
            if (Camera.PictureCallback.class.isAssignableFrom(c)) {
                java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor(FilterCameraActivity.class);
                k.setAccessible(true);
                callback = (Camera.PictureCallback) k.newInstance(cam);
            }
        }
        callback.onPictureTaken(jpeg(width, height), ReflectionHelpers.getField(cam, "camera"));
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(cam.findViewById(R.id.camera_glsurfaceview), "mRenderer");
        waitUntil(() -> {
            renderer.onDrawFrame(null);
            return (crashes.list() == null ? 0 : crashes.list().length) > before
                    || shadowOf(app).peekNextStartedActivity() != null;
        });
        File newest = null;
        for (File f : new File(FileUtils.cacheDir).listFiles()) {
            String name = f.getName();
            if (name.matches("\\d+\\.jpg") && Long.parseLong(name.substring(0, name.length() - 4)) >= start
                    && (newest == null || name.compareTo(newest.getName()) > 0)) {
                newest = f;
            }
        }
        assertNotNull(newest);
        return newest;
    }

    private static Bitmap decode(File file) throws Exception {
        try (InputStream in = new java.io.FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static File jpegFile(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(width, height));
        }
        return file;
    }

    private static String repeat(int count) {
        return new String(new char[count]).replace('\0', 'w');
    }

    private static JsonElement get(String path) throws Exception {
        try (Scanner in = new Scanner(new URL("http://127.0.0.1:" + BACKEND_PORT + path).openStream(), "UTF-8")) {
            return new JsonParser().parse(in.useDelimiter("\\A").next());
        }
    }

    /** The newest card with the text given (any card when null), as the backend lists it. */
    private static JsonElement card(String text) throws Exception {
        for (JsonElement card : get("/recentSubjects?limit=50&udid=x").getAsJsonArray()) {
            if (text == null || text.equals(card.getAsJsonObject().get("text").getAsString())) {
                return card;
            }
        }
        throw new AssertionError("no card " + text);
    }
}
