/*
 * Drives the settings screen, the device id, location and the click sound through Robolectric
 * activities. It checks the results in stored preferences, files on disk, a local backend and
 * shadowed system services. Tests either open an activity directly or follow the intent that the
 * previous click started, and they read switch state by drawing the view and sampling one pixel.
 * Device-id tests use reflection to make ids with UDIDUtils and to null its static udid field, as
 * a process restart would. The helpers firstUse and kept write, and then check, the places an id
 * may live. Location and sound tests also reset statics, or pull the SoundPool out by reflection,
 * before asserting on the shadows.
 */
package com.lorrarex.doraemon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrarex.doraemon.activity.MultiCardActivity;
import com.lorrarex.doraemon.activity.MySubjectListActivity;
import com.lorrarex.doraemon.activity.SettingActivity;
import com.lorrarex.doraemon.api.model.LatLon;
import com.lorrarex.doraemon.fragment.ShareFragment;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.UDIDUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static java.nio.file.attribute.PosixFilePermission.OTHERS_WRITE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, the device id, location and sounds. */
public class SettingsDeviceTest extends AppTestBase {

    /** The device's system-wide udid file that UDIDUtils reads first. */
    private static final File SYSTEM = new File("/data/local/tmp/.bala_config/.udid");

    @Test
    public void settingsFromMyCardsKeepSwitchesAndReportChangesOnStop() {
        // Keep-photo starts off, while the assertions below expect sound and push to be on, so the
        // screen must show one switch off and two on.
        Config.setKeepPhoto(false);
        MySubjectListActivity mine = open(MySubjectListActivity.class);
        mine.findViewById(R.id.setting).performClick();
        // follow checks that the settings click started SettingActivity and builds the activity
        // from that same intent.
        ActivityController<SettingActivity> settings = follow(SettingActivity.class);
        Activity screen = settings.get();
        View sound = screen.findViewById(R.id.sound_switch_view);
        View push = screen.findViewById(R.id.notification_switch_view);
        assertFalse(isOn(screen.findViewById(R.id.save_photo_switch_view)));
        assertTrue(isOn(sound) && isOn(push));
        assertEquals("1.0", ((TextView) screen.findViewById(R.id.version)).getText().toString());

        sound.performClick();
        push.performClick();
        // Clicking the two switches turns them off and updates Config at once, and keep-photo
        // stays false from the start.
        assertFalse(isOn(sound) || isOn(push) || Config.isSoundEnabled() || Config.isPushEnabled() || Config.isKeepPhoto());
        // Nothing is logged while the screen is in front; the events are expected only after it
        // stops.
        assertTrue(settingEvents().isEmpty());

        screen.findViewById(R.id.share_app).performClick();
        // The share sheet appears as a fragment in the container, and waiting for it makes its
        // click part of this run before stopping.
        waitUntil(() -> screen.getFragmentManager().findFragmentById(R.id.container) instanceof ShareFragment);

        settings.pause().stop();
        // The expected order is share, sound, notification, which differs from the click order of
        // sound, push, share.
        assertEquals(Arrays.asList("setting_share_app", "setting_close_sound", "setting_close_notification"),
                settingEvents());

        // A fresh SettingActivity reads the stored values, so all three switches must now show
        // off.
        Activity again = open(SettingActivity.class);
        for (int id : new int[] {R.id.save_photo_switch_view, R.id.sound_switch_view, R.id.notification_switch_view}) {
            assertFalse(isOn(again.findViewById(id)));
        }
    }

    @Test
    public void deviceIdMadeOnFirstUseIsKeptAndSentWithRequests() throws Exception {
        File external = sdcard("blink_bala");
        // The cached id is cleared so that this open has to make or load one.
        forgetUdid();
        open(MySubjectListActivity.class);
        String udid = UDIDUtils.getUDID();
        assertTrue(UDIDUtils.isUDIDValid(udid));
        // The new id must reach both the udid preference and the external file; startsWith lets
        // the file hold more after the id.
        waitUntil(() -> udid.equals(Config.getPreferences().getString("udid", ""))
                && read(external).startsWith(udid));

        // nanoTime makes the text unique to this run, so finding it can only mean this card.
        String text = "mine " + System.nanoTime();
        postCard(udid, text);
        // One card goes out under this device's id and one under a different generated id; my
        // cards should list only the first.
        postCard(generate("other"), "theirs");

        forgetUdid(); // a new process reads the kept one back
        MySubjectListActivity mine = open(MySubjectListActivity.class);
        // shows lays out the window and searches every TextView, and the card may arrive after the
        // screen opens.
        waitUntil(() -> shows(mine, text));
        assertFalse(shows(mine, "theirs"));
        assertEquals(udid, UDIDUtils.getUDID());
    }

    @Test
    public void udidValidationAndReadOrder() throws Exception {
        // Four ids from different seeds, which the checks below need to be valid and distinct from
        // one another.
        String a = generate("a"), b = generate("b"), c = generate("c"), d = generate("d");
        assertTrue(UDIDUtils.isUDIDValid(a) && !a.equals(b));
        // Changing only the first character must make a valid id fail the check.
        assertFalse(UDIDUtils.isUDIDValid(tamper(a)));
        assertFalse(UDIDUtils.isUDIDValid(a.substring(0, 47) + (a.charAt(47) == '0' ? '1' : '0')));

        // The real system file is saved here and restored in the finally block, or deleted again
        // if there was none, because every case overwrites it.
        String saved = SYSTEM.exists() ? read(SYSTEM) : null;
        try {
            // a tampered system file is passed over for the next place; what is found is kept in all
            assertEquals(b, firstUse(tamper(a), b, null, null));
            // The id found in the preferences is written back to the system file and the sdcard
            // file as well.
            kept(b);
            // the maker's other apps may read it, none may replace it
            waitUntil(() -> !Files.getPosixFilePermissions(SYSTEM.getParentFile().toPath()).contains(OTHERS_WRITE)
                    && !Files.getPosixFilePermissions(SYSTEM.toPath()).contains(OTHERS_WRITE));
            // With the system file and preferences both tampered, the external blink_bala file
            // supplies the id.
            assertEquals(c, firstUse(tamper(a), tamper(b), c, null));
            kept(c);
            // An empty preference and a tampered external file both fall through to the old
            // blink_doraemon file.
            assertEquals(d, firstUse(tamper(a), "", tamper(c), d));
            kept(d);
            // When all four are tampered, a new id is made that matches none of them, and it is
            // then kept in all three places.
            String made = firstUse(tamper(a), tamper(b), tamper(c), tamper(d));
            assertTrue(UDIDUtils.isUDIDValid(made));
            assertFalse(Arrays.asList(a, b, c, d).contains(made));
            kept(made);
            // a valid system file comes first
            assertEquals(a, firstUse(a, b, c, d));
            kept(a);
        } finally {
            // write with null deletes the file, so a machine that had no system file is left
            // without one.
            write(SYSTEM, saved);
            // The cached id is dropped so that later tests do not start with one from here.
            forgetUdid();
        }
    }

    @Test
    public void lastFixOutlivesARestart() throws Exception {
        // Drops the location singleton and turns both providers on, as a cold start with location
        // enabled.
        ShadowLocationManager locations = newProcess(true);
        open(MultiCardActivity.class);
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 39.9, 116.4));
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 22.5, 114.1));
        // A network fix and then a GPS fix; waiting for latitude 22.5 shows that the later GPS fix
        // replaces the earlier one in Config.
        waitUntil(() -> Config.getLastKnownLocation() != null && Config.getLastKnownLocation().latitude == 22.5);
        assertTrue(Config.getLastLocationSuccessTime() > 0);

        newProcess(false); // no fix comes after the restart
        // Config is initialised again so that it reloads from storage, as a restarted process
        // would.
        Config.init(RuntimeEnvironment.getApplication());
        open(MultiCardActivity.class);
        // A condition that never holds turns waitUntil into a fixed 300 ms pause for pending
        // location work.
        waitUntil(() -> false, 300);
        // With both providers off, the only source for this position is the fix saved before the
        // restart.
        assertAt(DoraemonLocationManager.getInstance().getLocation(), 22.5, 114.1);
    }

    @Test
    public void noSoundWhileTheSettingIsOff() throws Exception {
        MySubjectListActivity mine = open(MySubjectListActivity.class);
        // pool also clears the played list, so only sounds from here on count.
        ShadowSoundPool pool = pool();
        mine.findViewById(R.id.setting).performClick();
        Activity settings = follow(SettingActivity.class).get();
        settings.findViewById(R.id.sound_switch_view).performClick();
        // Cleared again so the sound-switch click itself does not count.
        pool.clearPlayed();
        settings.findViewById(R.id.share_app).performClick();
        mine.findViewById(R.id.setting).performClick();
        // The setting button's click must make no sound while sound is off.
        assertFalse(pool.wasResourcePlayed(R.raw.click));

        // That setting click started SettingActivity again, and turning its switch back on
        // re-enables sound.
        follow(SettingActivity.class).get().findViewById(R.id.sound_switch_view).performClick();
        assertTrue(Config.isSoundEnabled());
        mine.findViewById(R.id.setting).performClick();
        assertTrue(pool.wasResourcePlayed(R.raw.click));
    }

    private static <T extends Activity> ActivityController<T> follow(Class<T> expected) {
        // Each call takes one intent off the application's started-activity queue; the assertion
        // fails if the click started another activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup runs the activity from create through resume, so its views are laid out and can be
        // drawn.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** What the custom Switch shows: its track is yellow when on, grey when off. */
    private static boolean isOn(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int track = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        // Samples the middle column just below the track's top edge. For a view 64 high with 8
        // pixels of padding each side, the track is 48, so the row is 8 + 3 + 1 = 12.
        int pixel = bitmap.getPixel(view.getWidth() / 2, view.getPaddingTop() + track / 16 + 1);
        // Only the blue byte is read: below 0x80 counts as the yellow, on track, and anything
        // higher as grey.
        return (pixel & 0xff) < 0x80;
    }

    /** The analytics events the settings screen sent, from the analytics stand-in's log. */
    private static List<String> settingEvents() {
        // Keeps messages that start with event setting_ and returns their second space-separated
        // word, so the message event setting_close_sound gives setting_close_sound.
        return ShadowLog.getLogsForTag("MobclickAgent").stream()
                .filter(item -> item.msg.startsWith("event setting_"))
                .map(item -> item.msg.split(" ")[1]).collect(Collectors.toList());
    }

    private static boolean shows(Activity activity, String text) {
        View decor = activity.getWindow().getDecorView();
        int width = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        // Measuring and laying out the window at 480 by 800 lets the list adapters create their
        // rows before the search.
        decor.measure(width, View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        return find(decor, text);
    }

    private static boolean find(View view, String text) {
        // Depth-first, it stops at the first TextView whose text contains the given text, so the
        // text may sit inside a longer label.
        boolean found = view instanceof TextView && ((TextView) view).getText().toString().contains(text);
        for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** Posts a card straight to the backend, as another phone with that udid would. */
    private static void postCard(String udid, String text) throws IOException {
        // Goes to the local backend on the base class's port without going through the app.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + BACKEND_PORT + "/subject").openConnection();
        connection.setDoOutput(true); // a POST
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            // The JSON is built by concatenation, so udid and text must not contain quotes or
            // backslashes.
            out.write(("{\"udid\":\"" + udid + "\",\"lat\":39.9,\"lon\":116.4,\"text\":\"" + text + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    private static String generate(String seed) throws Exception {
        // generateUDID is private; invoking it with a null receiver works only because it is
        // static.
        Method generate = UDIDUtils.class.getDeclaredMethod("generateUDID", String.class);
        generate.setAccessible(true);
        return (String) generate.invoke(null, seed);
    }

    private static String tamper(String udid) {
        // Swaps the first character between 0 and 1 (any other first character becomes 0) and
        // keeps the length, so an id starting with 7 becomes 0 followed by the rest.
        return (udid.charAt(0) == '0' ? "1" : "0") + udid.substring(1);
    }

    /** The cached udid goes, as when the process ends. */
    private static void forgetUdid() throws Exception {
        clearStatic(UDIDUtils.class, "udid");
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null receiver works only for a static field.
        field.set(null, null);
    }

    /** The places the udid may be found hold these (null: no file), then the app asks for it. */
    private static String firstUse(String system, String preferences, String external, String old)
            throws Exception {
        // Each file is written, or deleted for null.
        write(SYSTEM, system);
        // A null here removes the key, as SharedPreferences does, while an empty string is stored.
        // commit is synchronous, so the value is in place before getUDID runs.
        Config.getPreferences().edit().putString("udid", preferences).commit();
        write(sdcard("blink_bala"), external);
        write(sdcard("blink_doraemon"), old);
        // The cached id is dropped last, so that getUDID has to look through the places just
        // written.
        forgetUdid();
        return UDIDUtils.getUDID();
    }

    private static void kept(String udid) {
        // The id counts as kept only when the system file, the sdcard file and the preference all
        // hold it; the old blink_doraemon file is not checked.
        waitUntil(() -> read(SYSTEM).equals(udid) && read(sdcard("blink_bala")).startsWith(udid)
                && udid.equals(Config.getPreferences().getString("udid", "")));
    }

    /** A udid file on the (mounted) sdcard. */
    private static File sdcard(String folder) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return new File(Environment.getExternalStorageDirectory(), folder + "/.config/.udid");
    }

    private static <T extends Activity> T open(Class<T> type) {
        // The controller is not kept, so the activity is never paused or destroyed by the test.
        return Robolectric.buildActivity(type).setup().get();
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            // A missing or unreadable file reads as an empty string, so callers can compare
            // without null checks.
            return "";
        }
    }

    private static void write(File file, String content) throws IOException {
        if (content == null) {
            // Deleting a file that does not exist just returns false.
            file.delete();
            return;
        }
        // The folders are created, since the sdcard paths may not exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private static ShadowSoundPool pool() throws Exception {
        Field field = SoundHelper.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        // Takes SoundHelper's private SoundPool and returns its shadow, with the history cleared.
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(SoundHelper.getInstance()));
        pool.clearPlayed();
        return pool;
    }

    /** A new process: no location kept in memory, no activity in front; the providers as given. */
    private static ShadowLocationManager newProcess(boolean providersOn) throws Exception {
        clearStatic(DoraemonLocationManager.class, "instance");
        // No activity counts as resumed, as in a freshly started process.
        JupiterApplication.resumedActivityCount = 0;
        ShadowLocationManager locations = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, providersOn);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, providersOn);
        return locations;
    }

    private static void assertAt(LatLon location, double latitude, double longitude) {
        assertNotNull(location);
        assertEquals(latitude, location.latitude, 1e-9);
        assertEquals(longitude, location.longitude, 1e-9);
    }

    private static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        // Both the wall-clock time and the elapsed-realtime time are set to now.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}
