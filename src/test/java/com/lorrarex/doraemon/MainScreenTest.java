/*
 * Drives the main card screen under Robolectric against the in-process backend. Each test reaches
 * that backend over plain HTTP to post cards, comments and read marks, and to check what it
 * recorded. Tests start MultiCardActivity, run the main looper until network replies land, then
 * act through synthetic touches, clicks and pushes, and check views, fragments and saved settings.
 * The backend is replaced after every test. The countdown checks rely on the online config giving
 * 15000 ms, which the first test confirms.
 */
package com.lorrarex.doraemon;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.*;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.*;
import android.widget.TextView;

import com.google.gson.*;
import com.lorrarex.doraemon.activity.MultiCardActivity;
import com.lorrarex.doraemon.api.model.PushMessage;
import com.lorrarex.doraemon.api.model.Subject;
import com.lorrarex.doraemon.backend.BackendServer;
import com.lorrarex.doraemon.customview.CardItemView;
import com.lorrarex.doraemon.fragment.SplashFragment;
import com.lorrarex.doraemon.fragment.guide.*;
import com.lorrarex.doraemon.util.*;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.time.Duration;
import java.util.*;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, guide, recommended cards, frozen countdown, slide guide, unread badge. */
public class MainScreenTest extends AppTestBase {

    /**
     * Device id of another user, so cards and comments posted under it are not this app's own.
     */
    private static final String OTHER = "another-device";

    /** A fresh stand-in for each test. */
    @After
    public void restartBackend() throws IOException {
        // Starts a new server on the same port that the app's endpoint setting names, replacing
        // the class-wide one from AppTestBase.
        backend.stop();
        backend = BackendServer.start(BACKEND_PORT);
    }

    @Test
    public void startSetsUpAppShowsButtonsGuideAndRetryWithoutBackend() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof JupiterApplication);
        // The online config arrives asynchronously, so the test waits for it before reading the
        // frozen duration.
        waitUntil(() -> Config.getOnlineConfig() != null);
        assertEquals(15000, Config.getOnlineConfig().getFrozenDuration());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof JupiterUncaughtExceptionHandler);
        assertTrue(ImageLoader.getInstance().isInited());
        // The launcher intent must resolve to MultiCardActivity, the activity started below.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lorrarex.doraemon");
        assertEquals(MultiCardActivity.class.getName(), launch.getComponent().getClassName());

        // With the server down, the first card load fails, which must bring up the retry button.
        backend.stop();
        Activity a;
        try {
            a = Robolectric.buildActivity(MultiCardActivity.class, launch).setup().get();
            for (int id : new int[]{R.id.message, R.id.mine, R.id.discover, R.id.add_subject}) {
                assertTrue(a.findViewById(id).isShown());
            }
            // A first start shows the guide, not the splash.
            assertNotNull(fragment(a, GuideFragment.class));
            assertNull(fragment(a, SplashFragment.class));
            waitUntil(() -> a.findViewById(R.id.retry).getVisibility() == VISIBLE);
        } finally {
            // Restarted in finally, so that a failed assertion above still leaves a server for
            // restartBackend to stop.
            backend = BackendServer.start(BACKEND_PORT);
        }
        // Posted only after the failure, so this card can arrive only through the retry.
        long id = post(OTHER, "after retry", null);
        a.findViewById(R.id.retry).performClick();
        // The retry button hides at once, before any answer comes.
        assertEquals(GONE, a.findViewById(R.id.retry).getVisibility());
        waitUntil(() -> top(a) != null && top(a).getId() == id);
    }

    @Test
    public void guideHasFivePagesAndTapOnLastClosesItForGood() {
        Activity a = start();
        View guide = fragment(a, GuideFragment.class).getView();
        ViewPager pager = guide.findViewById(R.id.main_guide_viewpager);
        View indicator = guide.findViewById(R.id.indicator);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(VISIBLE, indicator.getVisibility());
        // On the last of the five pages (index 4) the page indicator hides; moving back to index 3
        // shows it again.
        pager.setCurrentItem(4, false);
        assertEquals(GONE, indicator.getVisibility());
        pager.setCurrentItem(3, false);
        assertEquals(VISIBLE, indicator.getVisibility());
        // Clicks every page view that has a listener; the test expects this to dismiss the guide.
        for (int i = pager.getChildCount() - 1; i >= 0; i--) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        // Runs the pending fragment removal.
        idle(0);
        assertNull(fragment(a, GuideFragment.class));
        // The dismissal is saved, so the next start below shows the splash instead of the guide.
        assertFalse(Config.shouldShowGuide());

        Activity b = start();
        assertNull(fragment(b, GuideFragment.class));
        assertNotNull(fragment(b, SplashFragment.class));
        // After one second of looper time the splash is gone.
        idle(1000);
        assertNull(fragment(b, SplashFragment.class));
        // This activity goes straight through to destroy; the idle after it runs past the
        // one-second mark, so that activity's delayed splash work fires after destruction.
        Robolectric.buildActivity(MultiCardActivity.class).setup().pause().stop().destroy(); // left within the second
        idle(1000);
    }

    @Test
    public void cardsShowAndSwipeRightLikesLeftSkips() throws Exception {
        // Posted first; the text card posted after it ends up on top, so the picture card is
        // second.
        long picture = postPicture();
        long text = post(OTHER, "a card to like", null);
        Activity a = start();
        ViewGroup cards = a.findViewById(R.id.card_container);
        waitUntil(() -> top(a) != null);
        assertEquals(2, cards.getChildCount());
        assertEquals("a card to like", top(a).getText());
        // Reaches the private pool by reflection to get the Robolectric shadow that records played
        // sounds; clearing it means only the swipe's sound counts.
        Field pool = SoundHelper.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(SoundHelper.getInstance()));
        sounds.clearPlayed();

        int width = SystemUtils.getScreenWidth();
        // A held drag of an eighth of the screen width must show the like view at half opacity.
        swipe(cards, width / 8f, false);
        ViewGroup root = a.findViewById(R.id.card_fragment_container);
        // The like view is the sibling right after the card container.
        View like = root.getChildAt(root.indexOfChild(cards) + 1); // each card has a like view too
        assertEquals(R.id.like, like.getId());
        assertEquals(0.5f, like.getAlpha(), 0.01f);
        // Half the screen width, released, throws the card out. The like view fades, the swipe
        // sound plays, and the picture card becomes the top one.
        swipe(cards, width / 2f, true);
        assertEquals(0f, like.getAlpha(), 0.01f);
        assertTrue(sounds.wasResourcePlayed(R.raw.swipe));
        assertEquals(1, cards.getChildCount());
        assertEquals(picture, top(a).getId());
        // The picture-only card has its card_bg hidden.
        assertEquals(GONE, topCard(a).findViewById(R.id.card_bg).getVisibility());
        // A right swipe is recorded on the server as this device's favourite; the test polls
        // because the request runs in the background.
        waitUntil(() -> subject(text).get("myFavorite").getAsBoolean());

        // A left swipe empties the stack; the card counts as viewed but not as a favourite.
        swipe(cards, -width / 2f, true);
        assertEquals(0, cards.getChildCount());
        waitUntil(() -> subject(picture).get("viewCount").getAsInt() == 1);
        assertFalse(subject(picture).get("myFavorite").getAsBoolean());
    }

    @Test
    public void lastCardStartsCountdownThatReloadsCardsAtZero() throws Exception {
        long last = post(OTHER, "the last card", null);
        Activity a = start();
        waitUntil(() -> top(a) != null);
        // Lower bound for the frozen start time saved by the swipe.
        long before = System.currentTimeMillis();
        // Swiping away the last card starts the frozen countdown.
        swipe(a.findViewById(R.id.card_container), SystemUtils.getScreenWidth() / 2f, true);
        View countDown = a.findViewById(R.id.count_down_progress);
        assertEquals(VISIBLE, countDown.getVisibility());
        assertEquals(VISIBLE, a.findViewById(R.id.discover_here).getVisibility());
        assertEquals(VISIBLE, a.findViewById(R.id.discover_more).getVisibility());
        assertTrue(Config.getFrozenStartTime() >= before && Config.getFrozenStartTime() <= System.currentTimeMillis());
        // The 15000 ms duration shows as 00:15.
        assertEquals("00:15", countDownText(a));
        waitUntil(() -> subject(last).get("viewCount").getAsInt() == 1);

        // Five seconds of looper time later, the text reads 00:10.
        idle(5000);
        assertEquals("00:10", countDownText(a));
        View ring = a.findViewById(R.id.donut_progress);
        Bitmap bitmap = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
        ring.draw(new Canvas(bitmap));
        // Samples pixels two in from the right and left edges at half height, compared by their
        // green channel.
        int right = bitmap.getPixel(ring.getWidth() - 2, ring.getHeight() / 2), left = bitmap.getPixel(2, ring.getHeight() / 2);
        assertTrue(Color.green(right) < 0x80 && Color.green(left) > 0x80); // a third done: pink right, white left

        // Posted during the countdown, so it can show only through the reload at zero.
        long next = post(OTHER, "after the countdown", null);
        // The remaining 10 of the 15 seconds.
        idle(10000);
        waitUntil(() -> top(a) != null);
        assertEquals(next, top(a).getId());
        assertEquals(GONE, countDown.getVisibility());
    }

    @Test
    public void countdownEndLoadsCardsWhileBackgroundLoadIsStillOut() throws Exception {
        post(OTHER, "the last card", null);
        Activity a = start();
        waitUntil(() -> top(a) != null);
        // A zero last-fetch time makes the load slot count as passed, so the swipe starts a
        // background load.
        Config.getPreferences().edit().putLong("fetch_recommend_subjects_time", 0).commit();
        backend.stop();
        // Listens on the server's port but never answers, so that load stays unanswered through
        // the whole 15 s countdown; the socket is closed before the server takes the port back.
        try (ServerSocket silent = new ServerSocket(BACKEND_PORT, 50, InetAddress.getByName("127.0.0.1"))) {
            swipe(a.findViewById(R.id.card_container), SystemUtils.getScreenWidth() / 2f, true); // loads, gets no answer
            idle(15000);
        }
        backend = BackendServer.start(BACKEND_PORT);
        post(OTHER, "after the countdown", null);
        // Either cards or the retry button shows that the hung load did not stop the countdown's
        // own reload.
        waitUntil(() -> top(a) != null || a.findViewById(R.id.retry).getVisibility() == VISIBLE);
    }

    @Test
    public void slideGuideShowsOnceOverCardsAndTapRemovesIt() throws Exception {
        post(OTHER, "slide me", null);
        Activity a = start();
        // The slide guide appears once cards show, and its flag is saved off straight away.
        waitUntil(() -> top(a) != null && fragment(a, SlideGuideFragment.class) != null);
        assertFalse(Config.shouldShowSlideGuide());
        View hint = fragment(a, SlideGuideFragment.class).getView();
        ViewGroup root = a.findViewById(R.id.card_fragment_container);
        // It is the last, top-most child, drawn over the cards.
        assertEquals(hint, root.getChildAt(root.getChildCount() - 1));
        hint.performClick();
        idle(0);
        assertNull(fragment(a, SlideGuideFragment.class));

        // A second start, with the flag off, shows no slide guide.
        Activity b = start();
        waitUntil(() -> top(b) != null);
        idle(0);
        assertNull(fragment(b, SlideGuideFragment.class));
    }

    @Test
    public void backgroundLoadNeedsFewCardsAndSlotTimePassedAndSkipsCardsTheStackHolds() throws Exception {
        // Six cards are posted. The last posted shows first, so ids[5] is on top and ids[4] is
        // next.
        long[] ids = new long[6];
        for (int i = 0; i < 6; i++) {
            ids[i] = post(OTHER, "card " + i, null);
        }
        Activity a = start();
        ViewGroup cards = a.findViewById(R.id.card_container);
        waitUntil(() -> top(a) != null);
        // Posted after the first load, so only a later background load can bring it.
        long newer = post(OTHER, "newer", null);
        Config.getPreferences().edit().putLong("fetch_recommend_subjects_time", 0).commit();
        float right = SystemUtils.getScreenWidth() / 2f;

        // Swiping ids[5] leaves 5 cards, too many for a load, so the fetch time stays 0 for the
        // whole 1.5 s.
        swipe(cards, right, true); // 5 left: no load
        assertFalse(waitUntil(() -> Config.getFetchRecommendSubjectsTime() != 0, 1500));
        waitUntil(() -> subject(ids[5]).get("viewCount").getAsInt() == 1);
        // already read, so the load cannot race the swipe's markSubjectsRead
        http("PUT", "/readSubjects", body("udid", UDIDUtils.getUDID(), "skipSubjectIds", new long[]{ids[4]}));
        // ids[4] was marked skipped just above, so the server leaves it out. The cards still in
        // the stack must not be added a second time.
        swipe(cards, right, true); // 4 left, slot time passed: loads, keeps only "newer"
        waitUntil(() -> Config.getFetchRecommendSubjectsTime() != 0);

        post(OTHER, "newest", null); // slot time not passed now: never loaded
        List<Long> seen = new ArrayList<>();
        // Swipes until the stack is empty, recording each top card; the 200 ms between swipes lets
        // throws and requests settle.
        while (top(a) != null) {
            seen.add(top(a).getId());
            swipe(cards, right, true);
            waitUntil(() -> false, 200);
        }
        // The remaining originals come newest first, then newer at the bottom, with no duplicate
        // and without newest.
        assertEquals(Arrays.asList(ids[3], ids[2], ids[1], ids[0], newer), seen);
    }

    @Test
    public void countdownResumesOnlyInsideFrozenTime() throws Exception {
        post(OTHER, "waiting", null);
        long t0 = System.currentTimeMillis();
        // The countdown began five seconds before the start.
        Config.getPreferences().edit().putLong("frozen_start_time", t0 - 5000).commit();
        Activity a = start();
        // Upper bound on how long the countdown has really run, including start-up time.
        long elapsed = System.currentTimeMillis() - t0 + 5000;
        assertEquals(VISIBLE, a.findViewById(R.id.count_down_progress).getVisibility());
        assertEquals(GONE, a.findViewById(R.id.loading_view).getVisibility());
        // The seconds part of mm:ss, for example 10 from 00:10. At least 5 s have passed, so it is
        // at most 10, and no lower than 15 minus the elapsed seconds.
        int seconds = Integer.parseInt(countDownText(a).substring(3));
        assertTrue(seconds <= 10 && seconds >= 15 - elapsed / 1000);

        // run out, long ago, in the future (clock set back): cards load
        for (long ago : new long[]{15000, 3600000, -60000}) {
            // Each case rewrites the saved start before a new activity reads it.
            Config.getPreferences().edit().putLong("frozen_start_time", System.currentTimeMillis() - ago).commit();
            Activity b = start();
            assertEquals(GONE, b.findViewById(R.id.count_down_progress).getVisibility());
            waitUntil(() -> top(b) != null);
        }
    }

    @Test
    public void badgeShowsServerUnreadCount99PlusAboveAndSmallerTextAboveNine() throws Exception {
        long mine = post(UDIDUtils.getUDID(), "my card", null);
        // A comment by the other device on this device's card raises its unread count.
        http("POST", "/comment", body("udid", OTHER, "subjectId", mine, "text", "hi", "lat", 39.9, "lon", 116.4));
        // The server's count, compared verbatim with the badge text.
        String count = http("GET", "/messageCount?udid=" + UDIDUtils.getUDID(), null);
        TextView badge = start().findViewById(R.id.unread_message_num);
        waitUntil(() -> badge.getVisibility() == VISIBLE);
        assertEquals(count, badge.getText().toString());

        // Each row gives the pushed unread count, the expected badge text and the expected text
        // size in sp. From 10 upward the size drops to 10 sp, 100 reads 99+, and going back to 5
        // restores 12 sp.
        Object[][] cases = {{9, "9", 12f}, {10, "10", 10f}, {99, "99", 10f}, {100, "99+", 10f}, {5, "5", 12f}};
        for (Object[] c : cases) {
            // push idles the looper itself, so the badge is already updated when the next lines
            // check it.
            push(new PushMessage("Someone commented", "", true, (Integer) c[0], new PushMessage.Comment(mine)));
            assertEquals(c[1], badge.getText().toString());
            // Converts the expected sp to pixels with the badge's display metrics, since
            // getTextSize is in pixels.
            assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (Float) c[2],
                    badge.getResources().getDisplayMetrics()), badge.getTextSize(), 0.01f);
        }
    }

    private static Activity start() {
        return Robolectric.buildActivity(MultiCardActivity.class).setup().get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The first framework fragment of the given class in the activity, or null.
     */
    private static <T extends Fragment> T fragment(Activity a, Class<T> type) {
        return a.getFragmentManager().getFragments().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /**
     * The container's last child is drawn on top, and its first child is the CardItemView; an
     * empty container gives null.
     */
    private static CardItemView topCard(Activity a) {
        ViewGroup cards = a.findViewById(R.id.card_container);
        return cards.getChildCount() == 0 ? null : (CardItemView) ((ViewGroup) cards.getChildAt(cards.getChildCount() - 1)).getChildAt(0);
    }

    private static Subject top(Activity a) {
        return topCard(a) == null ? null : topCard(a).getSubject();
    }

    private static String countDownText(Activity a) {
        return ((TextView) a.findViewById(R.id.count_down)).getText().toString();
    }

    /**
     * A single event at the view's centre shifted by dx horizontally, with down time and event
     * time both set to now.
     */
    private static void touch(View v, int action, float dx) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, v.getWidth() / 2f + dx, v.getHeight() / 2f, 0));
    }

    /** A drag on the view from its middle; with up, released (and the throw animations run). */
    private static void swipe(View v, float dx, boolean up) {
        touch(v, MotionEvent.ACTION_DOWN, 0);
        touch(v, MotionEvent.ACTION_MOVE, Math.signum(dx) * 30);
        touch(v, MotionEvent.ACTION_MOVE, dx);
        if (up) {
            touch(v, MotionEvent.ACTION_UP, dx);
            // 500 ms of looper time lets the throw animations finish.
            idle(500);
        }
    }

    /**
     * Pairs consecutive arguments as key and value, keeping their order. Gson leaves out null
     * values by default, so a text post sends no media field.
     */
    private static String body(Object... keyValues) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return new Gson().toJson(map);
    }

    /**
     * Sends raw bytes or UTF-8 text. The \A delimiter reads the whole reply as one token, and an
     * empty reply gives "". HttpURLConnection throws IOException from getInputStream on an error
     * status.
     */
    private static String http(String method, String path, Object body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BACKEND_PORT + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body instanceof byte[] ? (byte[]) body : ((String) body).getBytes("UTF-8"));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /**
     * Returns the new subject's id from the JSON reply.
     */
    private static long post(String udid, String text, Object media) throws IOException {
        return json(http("POST", "/subject", body("udid", udid, "lat", 39.9, "lon", 116.4, "text", text, "media", media)))
                .get("id").getAsLong();
    }

    /** A picture-only card (empty text, as the app posts it), the picture uploaded to the stand-in. */
    private static long postPicture() throws IOException {
        // Gets an upload token, uploads the image with it, then posts the returned key as the
        // media.
        String token = json(http("GET", "/mediaToken?type=PIC", null)).get("token").getAsString();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 blank bitmap encoded as PNG.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String key = json(http("POST", "/upload?token=" + token, png.toByteArray())).get("key").getAsString();
        // media is passed as a JsonObject, so Gson nests it as an object instead of quoting it as
        // a string.
        return post(OTHER, "", json(body("key", key, "type", "PIC")));
    }

    /**
     * Read with this device's udid, so fields such as myFavorite refer to this app's user.
     */
    private static JsonObject subject(long id) throws IOException {
        return json(http("GET", "/subject/" + id + "?udid=" + UDIDUtils.getUDID(), null));
    }
}
