/*
 * Walks the app's flows for posting a card under Robolectric: typed text, a photo from the filter
 * camera, an album photo, a post into a topic, and the camera's video mode, checking views, toasts
 * and what the test backend stored. host sets up the device parts these screens look for, and
 * every screen a test opens goes into opened so close can shut it. The camera and filter screens
 * draw through GLSurfaceView renderers that nothing runs here, so drawFrames calls them by
 * reflection, and waits that depend on rendering go through drawFramesUntil. Recorder shadows
 * MediaRecorder, and Album answers the album's image query.
 */
package com.lorrarex.doraemon;

import android.app.*;
import android.content.*;
import android.content.pm.ConfigurationInfo;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.*;
import android.media.*;
import android.net.*;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;
import com.google.gson.*;
import com.lorrarex.doraemon.activity.*;
import com.lorrarex.doraemon.api.model.Topic;
import com.lorrarex.doraemon.fragment.*;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.util.*;
import com.lorrarex.doraemon.util.filter.FilterTools;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import java.io.*;
import java.net.URL;
import java.util.*;
import java.util.concurrent.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Posting a card with text or a topic, with a camera or album photo; the camera's video mode. */
public class PostingTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow gets the accelerometer in host and delivers the tilt events in the rotation test.
     */
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Renderers already given a surface; as an instance field it starts empty for each test, so
     * every renderer gets onSurfaceCreated once.
     */
    private final Set<GLSurfaceView.Renderer> surfaces = new HashSet<>();

    /** The host's parts: GL version, a camera, accelerometer, camcorder profile, location on; no fix yet. */
    @Before
    public void host() {
        // Drops the location manager singleton so no fix from an earlier test remains; fix
        // supplies one when a test needs it.
        ReflectionHelpers.setStaticField(DoraemonLocationManager.class, "instance", null);
        // A static flag, reset so a busy microphone set by one test does not carry into the next.
        Recorder.micBusy = false;
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // Camera 0 with default info, so the camera screen has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // A high-quality camcorder profile for camera 0, so profile lookups for it find one.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(8, 1, 2, 967679, 30, 640, 480, 3, 96000, 44100, 1, 1));
    }

    /** Ends what the test opened: no fragment of it stays on the EventBus, no camera stays open. */
    @After
    public void close() {
        opened.forEach(controller -> controller.pause().stop().destroy());
    }

    @Test
    public void postsTextCardFromMainScreen() throws Exception {
        // main opens the main screen with a location fix; openPost taps add and returns the post
        // form's view.
        View post = openPost(main());
        EditText input = v(post, R.id.input);
        input.setText("  hello from the main screen  ");
        // send waits for the "Sent" toast; the form is then hidden and its input cleared.
        send(post, "Sent");
        assertFalse(post.isShown());
        assertEquals("", input.getText().toString());
        // The server stores the text trimmed and names the fix's place Beijing.
        assertEquals("hello from the main screen", newest().get("text").getAsString());
        assertEquals("Beijing", newest().get("locationName").getAsString());
    }

    @Test
    public void postsCameraPhoto() throws Exception {
        View post = openPost(main());
        v(post, R.id.camera).performClick();
        FilterCameraActivity cam = open(FilterCameraActivity.class, started(FilterCameraActivity.class));
        // A leftward swipe from x 300 to 100 selects filter 2, stored in Config, and turns its
        // label in the filter list white.
        touch(cam, 300, 100);
        assertEquals(FilterTools.getFilterName(2), Config.getFilterName());
        assertEquals(Color.WHITE, ((TextView) ((ViewGroup) v(cam, R.id.filter_list)).getChildAt(2)).getCurrentTextColor());
        // A tap at x 150 shows the focus ring centred there and requests autofocus.
        touch(cam, 150, 150);
        View ring = ((ViewGroup) v(cam, R.id.focus_layer)).getChildAt(0);
        assertTrue(ring.isShown() && ((RelativeLayout.LayoutParams) ring.getLayoutParams()).leftMargin == 150 - ring.getLayoutParams().width / 2);
        Camera camera = ReflectionHelpers.getField(cam, "camera");
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // One click on the flash button turns flash on and switches its icon.
        v(cam, R.id.camera_flash_button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
        assertIcon(R.drawable.cam_flash_on, v(cam, R.id.camera_flash_button));

        // The shutter closes the camera and starts the filter screen flagged as coming from the
        // camera.
        v(cam, R.id.camera_shutter_button).performClick();
        Intent preview = started(FilterFileActivity.class);
        assertTrue(cam.isFinishing() && preview.getBooleanExtra("is_from_camera", false));
        FilterFileActivity filter = open(FilterFileActivity.class, preview);
        ViewPager pager = v(filter, R.id.filter_viewpager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        v(filter, R.id.done).performClick();
        // Frames are drawn while waiting for the filter screen to finish and the form's send to
        // enable.
        drawFramesUntil(() -> filter.isFinishing() && v(post, R.id.send).isEnabled());
        assertTrue(v(post, R.id.camera_indicator).isShown());
        assertNotNull(((ImageView) v(post, R.id.picture)).getDrawable());
        send(post, "Sent");
        // After sending, the picture view's bitmap is released.
        assertNull(((BitmapDrawable) ((ImageView) v(post, R.id.picture)).getDrawable()).getBitmap());
        // The uploaded image, fetched from the URL the server stored, is 640 pixels wide.
        try (InputStream in = new URL(newest().getAsJsonObject("media").get("url").getAsString()).openStream()) {
            assertEquals(640, BitmapFactory.decodeStream(in).getWidth());
        }
        // A copy whose name starts with bala_ appears in FileUtils.pictureDir, and a media scanner
        // broadcast is sent.
        waitUntil(() -> new File(FileUtils.pictureDir).list((d, n) -> n.startsWith("bala_")).length > 0
                && shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
    }

    @Test
    public void postsAlbumPhoto() throws Exception {
        File dir = new File(app.getCacheDir(), "dcim");
        dir.mkdirs();
        // Two 40 by 30 JPEGs, listed oldest first as the provider returns them.
        Album.paths = new String[]{jpeg(new File(dir, "older.png")), jpeg(new File(dir, "newer.jpg"))};
        // reading opens when the album's cursor moves to its second row; answer, counted down by
        // the test, lets that move go on.
        Album.reading = new CountDownLatch(1);
        Album.answer = new CountDownLatch(1);
        // Registers Album under the authority "media".
        Robolectric.setupContentProvider(Album.class, "media");
        View post = openPost(main());
        v(post, R.id.album).performClick();
        // The album screen is only created and started; the test waits for its query to reach the
        // second row before postCreate and resume.
        ActivityController<ScanAlbumActivity> shown = Robolectric.buildActivity(ScanAlbumActivity.class, started(ScanAlbumActivity.class)).create().start();
        assertTrue(Album.reading.await(10, TimeUnit.SECONDS));
        opened.add(shown.postCreate(null).resume().visible());
        ScanAlbumActivity album = shown.get();
        RecyclerView grid = v(album, R.id.album_recycler_view);
        // While the second row is held back, the grid shows nothing.
        assertEquals(0, grid.getChildCount());
        Album.answer.countDown();
        waitUntil(() -> grid.getChildCount() == 2);
        // Once answered, both photos show in a four-column grid, newest first.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        v(grid.getChildAt(0), R.id.scan_photo_item).performClick();
        Intent intent = started(FilterFileActivity.class);
        // The chosen photo is handed on as a path under FileUtils.cacheDir with its own file name
        // rather than its album path, and the album screen closes.
        assertEquals(FileUtils.cacheDir + "newer.jpg", intent.getStringExtra("file_path"));
        assertFalse(intent.getBooleanExtra("is_from_camera", true));
        assertTrue(album.isFinishing());

        FilterFileActivity filter = open(FilterFileActivity.class, intent);
        assertTrue(v(filter, R.id.album).isShown());
        ViewPager pager = v(filter, R.id.filter_viewpager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        // The pager's items repeat the filters, so the item index modulo the filter count names
        // the filter whose label turns white.
        int page = pager.getCurrentItem() % FilterTools.getFilterCount();
        assertEquals(Color.WHITE, ((TextView) ((ViewGroup) v(filter, R.id.filter_index_layout)).getChildAt(page)).getCurrentTextColor());
        v(filter, R.id.done).performClick();
        drawFramesUntil(() -> filter.isFinishing() && v(post, R.id.send).isEnabled());
        assertTrue(v(post, R.id.album_indicator).isShown());
        // With a photo chosen, album opens the filter screen again.
        v(post, R.id.album).performClick();
        ViewPager left = v(open(FilterFileActivity.class, started(FilterFileActivity.class)), R.id.filter_viewpager);
        // done is clicked and the screen destroyed at once; drawing frames for its left-behind
        // views for 3 s must not leave a crash file in the files dir.
        v(left.getRootView(), R.id.done).performClick();
        opened.remove(opened.size() - 1).pause().stop().destroy();
        assertFalse(waitUntil(() -> { drawFrames(left); return new File(app.getFilesDir(), "crash").exists(); }, 3000));
        // Closing the filter screen instead of done drops the chosen photo: send is disabled and
        // the album indicator hidden.
        v(post, R.id.album).performClick();
        FilterFileActivity again = open(FilterFileActivity.class, started(FilterFileActivity.class));
        v(again, R.id.close).performClick();
        assertTrue(again.isFinishing());
        assertFalse(v(post, R.id.send).isEnabled());
        assertFalse(v(post, R.id.album_indicator).isShown());
    }

    @Test
    @org.robolectric.annotation.Config(shadows = Recorder.class)
    public void videoModeStartsAndCancelsRecording() {
        FilterCameraActivity cam = open(FilterCameraActivity.class, null);
        View mode = v(cam, R.id.camera_mode_button), progress = v(cam, R.id.recording_progress);
        // The same record-and-cancel cycle runs twice, cancelled first with back and then with the
        // mode button.
        for (int exit : new int[]{R.id.camera_back_button, R.id.camera_mode_button}) {
            mode.performClick();
            assertFalse(v(cam, R.id.filter_list).isShown());
            assertIcon(R.drawable.switch_camera_type_photo, mode);
            // In video mode the shutter starts recording to a numbered .mp4 in FileUtils.cacheDir
            // and shows the progress.
            v(cam, R.id.camera_shutter_button).performClick();
            ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(cam, "mediaRecorder"));
            assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
            assertTrue(recorder.getOutputPath().matches(FileUtils.cacheDir + "\\d+\\.mp4"));
            assertTrue(progress.isShown());
            // Either exit stops and releases the recorder, leaving the file Recorder.stop writes,
            // and returns to photo mode without leaving the camera.
            v(cam, exit).performClick();
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
            assertTrue(new File(recorder.getOutputPath()).exists());
            assertFalse(progress.isShown());
            assertTrue(v(cam, R.id.filter_list).isShown());
            assertIcon(R.drawable.cam_video, mode);
            assertFalse(cam.isFinishing());
        }
    }

    /** Another app holds the microphone: the recorder fails to start and is let go; back leaves the camera. */
    @Test
    @org.robolectric.annotation.Config(shadows = Recorder.class)
    public void videoFailingToStartIsReleased() {
        FilterCameraActivity cam = open(FilterCameraActivity.class, null);
        v(cam, R.id.camera_mode_button).performClick();
        Recorder.micBusy = true;
        v(cam, R.id.camera_shutter_button).performClick();
        // The recorder whose start threw ends released.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Recorder.failed.getState());
        assertFalse(v(cam, R.id.recording_progress).isShown());
        v(cam, R.id.camera_back_button).performClick();
        // With no recording running, back leaves the camera.
        assertTrue(cam.isFinishing());
    }

    @Test
    public void sendNeedsLocationTextOrPictureAndNetwork() throws Exception {
        // Without fix there is no location yet, so add shows a toast and no post form appears.
        Activity main = open(MultiCardActivity.class, null);
        v(main, R.id.add_subject).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Can't get your location yet", ShadowToast.getTextOfLatestToast());
        assertNull(sendFragment(main));
        View post = openPost(fix(main));
        EditText input = v(post, R.id.input);
        TextView counter = v(post, R.id.more_words);
        View send = v(post, R.id.send);
        // Empty or blank input keeps send disabled.
        assertFalse(send.isEnabled());
        input.setText("     ");
        assertFalse(send.isEnabled());
        // Exactly 200 characters is allowed with the counter hidden; one more disables send and
        // shows -1, the characters left.
        input.setText(new String(new char[200]).replace('\0', 'w'));
        assertTrue(send.isEnabled() && !counter.isShown());
        input.append("w");
        assertFalse(send.isEnabled());
        assertEquals("-1", counter.getText().toString());
        assertTrue(counter.isShown());
        // Clearing the input hides the counter again.
        input.setText("");
        assertFalse(counter.isShown());

        input.setText("offline words");
        // With no active network, send shows a network error toast, keeps the form open, and
        // nothing reaches the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send.performClick();
        assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(post.isShown());
        assertFalse(get("/recentSubjects?limit=50&udid=x").toString().contains("offline words"));
    }

    @Test
    public void topicPostKeepsPrefixAndBelongsToTopic() throws Exception {
        // The second recommended topic; the assertions below expect its text to be Travel.
        Topic travel = new Gson().fromJson(get("/recommendTopics?limit=10").getAsJsonArray().get(1), Topic.class);
        Activity list = topicList(travel);
        RecyclerView cards = ((BaseSubjectListFragment) list.getFragmentManager().getFragments().get(0)).recyclerView;
        waitUntil(() -> cards.getAdapter() != null);
        // Clicking the first child of the item at position 1 opens the post form.
        cards.scrollToPosition(1);
        waitUntil(() -> cards.getLayoutManager().findViewByPosition(1) != null);
        ((ViewGroup) cards.getLayoutManager().findViewByPosition(1)).getChildAt(0).performClick();
        View post = sendView(list);
        EditText input = v(post, R.id.input);
        // The input keeps the topic's "#Travel" prefix: clearing it or cutting it short puts it
        // back.
        for (String typed : new String[]{"", "#Trav", "#Travel"}) {
            input.setText(typed);
            assertEquals("#Travel", input.getText().toString());
        }
        input.append(" to the sea");
        send(post, "Sent");
        // The server stores the text without the prefix, as " to the sea" with its leading space,
        // under the topic.
        assertTrue(get("/topicSubjects?topicId=" + travel.getId() + "&limit=50&udid=x").toString().contains("\" to the sea\""));
        // After sending, the item at position 1 shows its second child.
        waitUntil(() -> ((ViewGroup) cards.getLayoutManager().findViewByPosition(1)).getChildAt(1).isShown());
        // A new form in the same topic starts with the prefix again.
        assertEquals("#Travel", ((EditText) v(openPost(list), R.id.input)).getText().toString());

        // A topic with id 99 that the backend does not list; sending into it fails, and the form
        // drops its loading view and enables send again.
        Topic gone = new Gson().fromJson("{id:99,text:Gone,imageUrl:'http://127.0.0.1:8642/image/e57373.png'}", Topic.class);
        View other = openPost(topicList(gone));
        ((EditText) v(other, R.id.input)).append("lost");
        send(other, "Sending failed");
        assertFalse(v(other, R.id.loading_layout).isShown());
        assertTrue(v(other, R.id.send).isEnabled());
    }

    /** The phone reports m/s²: lying flat the photo is kept, on its side it is turned. */
    @Test
    public void photoIsTurnedBySensorRotation() {
        float g = SensorManager.GRAVITY_EARTH;
        // Flat, gravity lies on z; on its side, on -x. The photo stays 640 wide flat and is 480
        // wide when turned.
        for (float[] values : new float[][]{{0, 0, g}, {-g, 0, 0.3f}}) {
            FilterCameraActivity cam = open(FilterCameraActivity.class, null);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(values)
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).build());
            v(cam, R.id.camera_shutter_button).performClick();
            String photo = started(FilterFileActivity.class).getStringExtra("file_path");
            assertEquals(values[2] == g ? 640 : 480, BitmapFactory.decodeFile(photo).getWidth());
        }
    }

    /** The device's recorder: start fails while the microphone is busy; stop writes the file, and throws unless recording. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * Set by a test to make start throw; host resets it.
         */
        static boolean micBusy;
        /**
         * The recorder whose start threw, kept so the test can check its state.
         */
        static Recorder failed;

        @Implementation
        protected void start() {
            if (micBusy) {
                failed = this;
                throw new IllegalStateException("start failed");
            }
            super.start();
        }

        @Implementation
        protected void stop() {
            if (getState() != STATE_RECORDING) throw new IllegalStateException("stop called in state " + getState());
            // Creates an empty file at the output path before stopping, so a finished recording
            // leaves a file to check.
            try (FileOutputStream video = new FileOutputStream(getOutputPath())) {
                super.stop();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * The host's media store: JPEG and PNG images, oldest first, when asked for them by date; it
     * answers the second row only once the test lets it.
     */
    public static class Album extends ContentProvider {
        static String[] paths;
        /**
         * reading is counted down when the cursor moves to row 1; answer is what that move waits
         * on, for up to 10 s.
         */
        static CountDownLatch reading, answer;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Media.DATA}) {
                @Override
                public boolean onMove(int from, int to) {
                    // Moving to the second row holds the caller until answer opens or 10 s pass,
                    // so the test can see the screen with no rows yet.
                    if (to == 1) {
                        reading.countDown();
                        try {
                            answer.await(10, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            throw new AssertionError(e);
                        }
                    }
                    return super.onMove(from, to);
                }
            };
            // Rows are added only for a query asking for exactly JPEG then PNG sorted by
            // modification date; any other query gets an empty cursor.
            if (Arrays.asList(args).equals(Arrays.asList("image/jpeg", "image/png")) && sort.equals(Media.DATE_MODIFIED)) {
                for (String path : paths) cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Without an intent, one that only names the activity class is used.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent != null ? intent : new Intent(app, type)).setup();
        opened.add(controller);
        return controller.get();
    }

    private Activity main() {
        return fix(open(MultiCardActivity.class, null));
    }

    private Activity topicList(Topic topic) {
        return fix(open(TopicSubjectListActivity.class, new Intent(app, TopicSubjectListActivity.class).putExtra("topic", topic)));
    }

    /** The host's LocationManager hands the app a fix in Beijing. */
    private Activity fix(Activity activity) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling the looper delivers the fix before the check that the manager holds it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(DoraemonLocationManager.getInstance().getLocation());
        return activity;
    }

    private static <T extends View> T v(View root, int id) {
        return root.findViewById(id);
    }

    private static <T extends View> T v(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static View openPost(Activity activity) {
        v(activity, R.id.add_subject).performClick();
        return sendView(activity);
    }

    /**
     * The first SendSubjectFragment in the activity, or null when none was added.
     */
    private static SendSubjectFragment sendFragment(Activity activity) {
        return (SendSubjectFragment) activity.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SendSubjectFragment).findFirst().orElse(null);
    }

    private static View sendView(Activity activity) {
        // Idles first so the fragment transaction from the click is committed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sendFragment(activity).isVisible());
        return sendFragment(activity).getView();
    }

    private static void send(View post, String toast) {
        // Clears earlier toasts so one from a previous send cannot satisfy the wait.
        ShadowToast.reset();
        assertTrue(v(post, R.id.send).isEnabled());
        v(post, R.id.send).performClick();
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Intent started(Class<?> activity) {
        // Draws GL frames while waiting, then takes the intent off the started queue so a later
        // call sees the next start.
        drawFramesUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void touch(Activity activity, float x0, float x1) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int k = 0; k < 3; k++) {
            // Down at x0, then move and up at x1, all at y 200 and times 0, 1 and 2 ms: a short
            // horizontal swipe, or a tap when x0 equals x1.
            activity.dispatchTouchEvent(MotionEvent.obtain(0, k, actions[k], k == 0 ? x0 : x1, 200, 0));
        }
    }

    private static void assertIcon(int drawable, View view) {
        // Compares the resource id the view's drawable was created from.
        assertEquals(drawable, shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
    }

    /**
     * Waits, playing the device's GL threads: each GLSurfaceView of the opened screens gets its
     * surface once, then draws a frame whenever it asks for one.
     */
    private void drawFramesUntil(Callable<Boolean> condition) {
        waitUntil(() -> {
            // Each poll walks the window of every opened screen for GL views.
            opened.forEach(controller -> drawFrames(controller.get().getWindow().getDecorView()));
            return condition.call();
        });
    }

    private void drawFrames(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            drawFrames(((ViewGroup) view).getChildAt(i));
        }
        if (view instanceof GLSurfaceView) {
            // The renderer and GL thread are private fields of GLSurfaceView, read by reflection.
            GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
            Object thread = ReflectionHelpers.getField(view, "mGLThread");
            // First sight of a renderer: its surface is created and sized to the view.
            if (surfaces.add(renderer)) {
                renderer.onSurfaceCreated(null, null);
                renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
            }
            // Draws a frame only when the view asked for one, clearing the request so it is not
            // drawn twice.
            if (ReflectionHelpers.<Boolean>getField(thread, "mRequestRender")) {
                ReflectionHelpers.setField(thread, "mRequestRender", false);
                renderer.onDrawFrame(null);
            }
        }
    }

    private static String jpeg(File file) throws IOException {
        // The data is always JPEG whatever the file's extension, so older.png holds a JPEG too.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private static JsonElement get(String path) throws IOException {
        try (Scanner in = new Scanner(new URL("http://127.0.0.1:" + BACKEND_PORT + path).openStream(), "UTF-8")) {
            // The \A delimiter makes next read the whole response.
            return new JsonParser().parse(in.useDelimiter("\\A").next());
        }
    }

    private static JsonObject newest() throws IOException {
        // The most recently posted card.
        return get("/recentSubjects?limit=1&udid=x").getAsJsonArray().get(0).getAsJsonObject();
    }
}
