/*
 * Drives the app's notification list and push handling under Robolectric against the test backend:
 * cards and comments are posted through DataClient, and the tests check the views, the backend's
 * message count and the posted notifications. Each test starts in reset, which turns push and
 * sound on and marks up to 1000 pending messages read, so unread counts start at zero. The helpers
 * turn Retrofit callbacks into blocking calls (call) and advance the main looper while polling
 * (await). drag and swipe feed touch sequences to views. Every started screen is kept in started
 * and destroyed after the test.
 */
package com.lorrarex.doraemon;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.lorrarex.doraemon.activity.*;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.*;
import com.lorrarex.doraemon.api.model.request.*;
import com.lorrarex.doraemon.backend.BackendServer;
import com.lorrarex.doraemon.util.*;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.*;

import retrofit.*;
import retrofit.client.Response;

import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Notifications and push, then the rules they rest on. */
public class NotificationPushTest extends AppTestBase {

    /**
     * Location sent with every card and comment the helpers post.
     */
    private static final LatLon HERE = new LatLon(39.9, 116.4);
    /**
     * Device id that comment writes into each comment, so the comment comes from a device other
     * than the card's poster; the tests expect each such comment to add one message for this
     * device.
     */
    private static final String OTHER = "other-udid";
    /**
     * Controllers from start, destroyed in closeActivities so no screen carries over into the next
     * test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private Application app;
    /**
     * Shadow of the system notification manager; pushed reads notifications from it by subject id,
     * and the tests count it to tell whether a push posted anything.
     */
    private ShadowNotificationManager notices;

    @Before
    public void reset() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // No screen counts as current until a test starts one.
        JupiterApplication.setCurrentActivity(null);
        Config.setPushEnabled(true);
        Config.setSoundEnabled(true);
        // Clears the pool's record so wasResourcePlayed only sees sounds played in this test.
        sounds().clearPlayed();
        // Fetches up to 1000 messages from offset 0 and marks them read, so badges and counts
        // asserted later come only from this test's comments.
        List<Message> old = call(cb -> DataClient.api.getMessages(UDIDUtils.getUDID(), 0L, 1000, cb));
        if (!old.isEmpty()) {
            List<Long> ids = old.stream().map(Message::getId).collect(Collectors.toList());
            NotificationPushTest.<Void>call(cb -> DataClient.api.markMessagesRead(new ReadMessages(ids), cb));
        }
    }

    @After
    public void closeActivities() {
        started.forEach(ActivityController::destroy);
    }

    @Test
    public void notificationsListRefreshAndTapOpensCard() throws Exception {
        Subject card = post("my card");
        comment(card, "first");
        comment(card, "second");
        Activity main = start(MultiCardActivity.class, null).get();
        TextView badge = main.findViewById(R.id.unread_message_num);
        // Two comments from another device make two unread messages, and the main screen's badge
        // shows that count.
        await(() -> badge.getVisibility() == VISIBLE && "2".contentEquals(badge.getText()));

        main.findViewById(R.id.message).performClick();
        // The click only records an intent; the test builds the list screen from it.
        Activity list = start(NotificationActivity.class, shadowOf(app).getNextStartedActivity()).get();
        RecyclerView rv = recycler(list);
        await(() -> rows(rv).size() == 2);
        // Opening the list hides the badge.
        assertEquals(GONE, badge.getVisibility());
        View row = row(rv, 0);
        assertEquals("New comment on your card", text(row, R.id.message_title));
        // Rows run newest first, so row 0 holds the second comment.
        assertEquals("second", text(row, R.id.message_content));
        assertEquals(VISIBLE, row.findViewById(R.id.new_message).getVisibility());
        assertEquals(app.getString(R.string.just_now), text(row, R.id.time_text));

        comment(card, "third");
        // Dragging down from y 50 to 400 at the top of the list pulls to refresh, and the new
        // third comment comes back first.
        drag(list.findViewById(R.id.recycler_view), 100, 50, 100, 400);
        await(() -> rows(rv).size() == 3 && "third".equals(rows(rv).get(0)));

        // Tapping a row opens its card and drops that row from the list.
        row(rv, 0).performClick();
        await(() -> rows(rv).size() == 2);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SubjectDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(card.getId(), ((Subject) open.getSerializableExtra("subject")).getId());
        // The tapped message is marked read on the server, leaving two unread.
        await(() -> messageCount() == 2);

        // a picture card's message with an empty body, in a row that showed a plain card's text
        File png = new File(app.getCacheDir(), "n.png");
        // An 8 by 8 PNG in the cache dir is the picture the new card is posted with.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        comment(call(cb -> DataClient.postSubject(UDIDUtils.getUDID(), HERE, "pic", png.getPath(), Media.Type.PIC, null, cb)), "");
        drag(list.findViewById(R.id.recycler_view), 100, 50, 100, 400);
        await(() -> rows(rv).size() == 3);
        assertEquals("", text(row(rv, 0), R.id.message_content));
        // The picture's mask shows on the row.
        assertEquals(VISIBLE, row(rv, 0).findViewById(R.id.message_mask).getVisibility());
    }

    @Test
    public void pushRegistersAndPushedCommentReachesTheCard() throws Exception {
        // The push SDK's client id from its own "igexin" preferences; the backend's device map
        // must tie this device's UDID to it, and the app keeps a copy under push_client_id.
        String clientId = clientId();
        await(() -> clientId.equals(devices().get(UDIDUtils.getUDID())));
        assertEquals(clientId, Config.getPreferences().getString("push_client_id", null));

        Subject card = post("pushed card");
        comment(card, "early comment");
        ActivityController<SubjectDetailActivity> detail = start(SubjectDetailActivity.class,
                new Intent(app, SubjectDetailActivity.class).putExtra("subject", card));
        await(() -> shows(detail.get().getWindow().getDecorView(), "early comment"));
        comment(card, "live comment");
        // With the card's detail screen in front, a push for the card reloads its comments in
        // place and plays the push sound.
        push(card.getId(), false);
        await(() -> shows(detail.get().getWindow().getDecorView(), "live comment"));
        assertTrue(sounds().wasResourcePlayed(R.raw.push));

        // With no screen in front, the next push is posted as a notification keyed by the card id
        // and titled by the push.
        detail.pause().stop();
        comment(card, "while away");
        Notification notice = pushed(card.getId(), false);
        assertEquals("Someone commented", notice.extras.getString(Notification.EXTRA_TITLE));
        // The notification's content intent opens the card's detail; once it shows the card and
        // comment, the notification is gone from the manager.
        Activity opened = start(SubjectDetailActivity.class, shadowOf(notice.contentIntent).getSavedIntent()).get();
        await(() -> shows(opened.getWindow().getDecorView(), "pushed card")
                && shows(opened.getWindow().getDecorView(), "while away"));
        assertEquals(0, notices.size());
    }

    @Test
    public void pagingEndsAtShortPageAndFailedLoadShowsRetry() throws Exception {
        Subject card = post("busy card");
        // Sixteen comments, one more than the first page of 15 rows.
        for (int i = 1; i <= 16; i++) {
            comment(card, "c" + i);
        }
        Activity list = start(NotificationActivity.class, null).get();
        RecyclerView rv = recycler(list);
        await(() -> rows(rv).size() == 15);
        // An upward drag far past the end scrolls to the bottom and loads the next page, which
        // holds the one remaining message.
        drag(rv, 100, rv.getHeight() * 0.8f, 100, -20000);
        await(() -> rows(rv).size() == 16);

        View retry = list.findViewById(R.id.retry);
        // With the backend stopped every load fails; finally starts a new one so later steps and
        // tests have a server.
        backend.stop();
        try {
            drag(rv, 100, rv.getHeight() * 0.8f, 100, -20000);
            // The last page had 1 row, fewer than 15, so paging has ended: reaching the end again
            // makes no request, and no retry button shows within 1.5 s.
            assertFalse("a short page ended paging", waitUntil(() -> retry.getVisibility() == VISIBLE, 1500));
            // The oldest comment sits last.
            assertEquals("c1", rows(rv).get(15));
            // Back to the top, then pull to refresh; that load fails and shows retry while the 16
            // rows stay.
            drag(rv, 100, 50, 100, 20000);
            drag(list.findViewById(R.id.recycler_view), 100, 50, 100, 400);
            await(() -> retry.getVisibility() == VISIBLE);
            assertEquals(16, rows(rv).size());
        } finally {
            backend = BackendServer.start(BACKEND_PORT);
        }
        // Retry loads from the restarted backend, which returns no messages here, so the empty
        // view replaces the list.
        retry.performClick();
        await(() -> shown(list, R.id.null_bg_refresh_scrollview) == VISIBLE);
        assertEquals(GONE, shown(list, R.id.recycler_view));
        comment(post("fresh card"), "after empty");
        // Pulling on the empty view refreshes too, and the one new message brings the list back.
        drag(list.findViewById(R.id.null_bg_refresh_scrollview), 100, 50, 100, 400);
        await(() -> rows(rv).equals(List.of("after empty")));
        assertEquals(VISIBLE, shown(list, R.id.recycler_view));
        // back from a page stacked over the list, its new view shows the rows
        list.getFragmentManager().beginTransaction().replace(R.id.container, new Fragment()).addToBackStack(null).commit();
        // Runs the replace at once so the pop below has a back stack entry to undo.
        list.getFragmentManager().executePendingTransactions();
        list.getFragmentManager().popBackStackImmediate();
        await(() -> rows(recycler(list)).equals(List.of("after empty")));
    }

    @Test
    public void tapAndSwipeRemoveTheirOwnRowsAndMarkThemRead() throws Exception {
        Subject card = post("three notes");
        comment(card, "c1");
        comment(card, "c2");
        comment(card, "c3");
        Activity list = start(NotificationActivity.class, null).get();
        RecyclerView rv = recycler(list);
        await(() -> rows(rv).size() == 3);

        // Tapping the middle row removes only it, leaving c3 and c1; waiting for animations to end
        // keeps the next swipe off moving rows.
        row(rv, 1).performClick();
        await(() -> rows(rv).equals(List.of("c3", "c1")) && !rv.isAnimating());
        // A right swipe across row 1, from 10% to 90% of the width, removes c1, leaving one unread
        // message on the server: c3.
        swipe(rv, 1, 0.1f, 0.9f);
        await(() -> rows(rv).equals(List.of("c3")) && !rv.isAnimating());
        await(() -> messageCount() == 1);
        List<Message> left = call(cb -> DataClient.api.getMessages(UDIDUtils.getUDID(), 0L, 15, cb));
        assertEquals("c3", left.get(0).getBody());

        // A left swipe removes the last row as well, so both directions dismiss; the empty view
        // shows and the server count is 0.
        swipe(rv, 0, 0.9f, 0.1f);
        await(() -> shown(list, R.id.null_bg_refresh_scrollview) == VISIBLE);
        await(() -> messageCount() == 0);
    }

    @Test
    public void pushProcessorBranches() throws Exception {
        Subject card = post("branch card");
        ActivityController<MultiCardActivity> main = start(MultiCardActivity.class, null);
        TextView badge = main.get().findViewById(R.id.unread_message_num);
        // With the main screen in front, a push sets the badge to the push's count field, 7, plays
        // the push sound and posts no notification.
        push(card.getId(), false);
        await(() -> badge.getVisibility() == VISIBLE && "7".contentEquals(badge.getText()));
        assertTrue(sounds().wasResourcePlayed(R.raw.push));
        assertEquals(0, notices.size());

        // Once the main screen pauses, pushes become notifications.
        main.pause();
        sounds().clearPlayed();
        // Subject id 0 makes push leave the comment out, and such a push posts nothing.
        push(0, false);
        assertEquals("no comment: no processor acts", 0, notices.size());
        Notification loud = pushed(card.getId(), false);
        // A sounding notification carries an android.resource URI in the app's package, uses the
        // launcher icon and shows the push text, while the in-app sound stays silent.
        assertEquals("android.resource://com.lorrarex.doraemon/2131099656", String.valueOf(loud.sound));
        assertEquals(R.mipmap.ic_launcher, loud.getSmallIcon().getResId());
        assertEquals("you have a new comment", loud.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(sounds().wasResourcePlayed(R.raw.push));
        // Each push below uses a new subject id and so its own notification slot: a quiet push has
        // no sound, and with sound off there is none either.
        assertNull(pushed(card.getId() + 1, true).sound);
        Config.setSoundEnabled(false);
        assertNull(pushed(card.getId() + 2, false).sound);

        // With push off nothing more is posted; three notifications remain, for card, card+1 and
        // card+2.
        Config.setPushEnabled(false);
        push(card.getId() + 3, false);
        assertEquals(3, notices.size());
    }

    @Test
    public void registrationRetriesEvery15SecondsWhileFailing() throws Exception {
        String udid = UDIDUtils.getUDID();
        String clientId = clientId();
        backend.stop();
        try {
            // Starts the push SDK while the backend is down, so registering its client id fails.
            com.igexin.sdk.PushManager.getInstance().initialize(app);
            // Waits until the main looper holds a task more than 14 s ahead, the retry; after 15 s
            // it must have failed again and scheduled the next.
            waitUntil(() -> retryDueIn() > 14000);
            looper().idleFor(Duration.ofSeconds(15));
            waitUntil(() -> retryDueIn() > 14000);
        } finally {
            backend = BackendServer.start(BACKEND_PORT);
        }
        // With the backend back, 14 s on the pending retry has not run and the device is still
        // unknown; one more second reaches the 15 s mark and the client id is registered.
        looper().idleFor(Duration.ofSeconds(14));
        assertFalse(waitUntil(() -> devices().containsKey(udid), 1000));
        looper().idleFor(Duration.ofSeconds(1));
        waitUntil(() -> clientId.equals(devices().get(udid)));
    }

    private Notification pushed(long subjectId, boolean quiet) {
        push(subjectId, quiet);
        // Notifications are posted under the subject id cast to int, so that id finds the one this
        // push made.
        return notices.getNotification((int) subjectId);
    }

    private String clientId() {
        return app.getSharedPreferences("igexin", Context.MODE_PRIVATE).getString("clientid", null);
    }

    private static ShadowLooper looper() {
        return shadowOf(getMainLooper());
    }

    /**
     * Milliseconds from now until the latest task on the main looper's schedule.
     */
    private long retryDueIn() {
        return looper().getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    /**
     * Reads the backend's private devices map by reflection: UDID to push client id.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, String> devices() throws Exception {
        return (Map<String, String>) field(BackendServer.class, "devices").get(backend);
    }

    /**
     * Shadow of SoundHelper's private pool, reached by reflection; it records the resources
     * played.
     */
    private static ShadowSoundPool sounds() throws Exception {
        return shadowOf((SoundPool) field(SoundHelper.class, "soundPool").get(SoundHelper.getInstance()));
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private void push(long subjectId, boolean quiet) {
        // Fixed title and text, the quiet flag and a count of 7; subject id 0 leaves the comment
        // out.
        push(new PushMessage("Someone commented", "you have a new comment", quiet, 7,
                subjectId == 0 ? null : new PushMessage.Comment(subjectId)));
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible; the kept controller
        // lets closeActivities destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller;
    }

    private static RecyclerView recycler(Activity activity) {
        // The list view is a pull-to-refresh wrapper; the RecyclerView inside it holds the rows.
        return ((PullToRefreshRecyclerView) activity.findViewById(R.id.recycler_view)).getRefreshableView();
    }

    private static List<String> rows(RecyclerView rv) {
        // One string per adapter position: the row's message text, or "?" where no view holder is
        // laid out, so an off-screen row still counts toward size.
        return IntStream.range(0, rv.getAdapter().getItemCount()).mapToObj(rv::findViewHolderForAdapterPosition)
                .map(row -> row == null ? "?" : text(row.itemView, R.id.message_content)).collect(Collectors.toList());
    }

    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        // Depth first: true only when some TextView below contains the text and every view on the
        // path down to it is VISIBLE; a hidden match lets the search go on to later siblings.
        boolean found = view instanceof TextView && ((TextView) view).getText().toString().contains(text);
        for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found && view.getVisibility() == VISIBLE;
    }

    private static void swipe(RecyclerView rv, int position, float from, float to) {
        View row = row(rv, position);
        // The row's vertical middle, so the horizontal drag stays on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        drag(rv, rv.getWidth() * from, y, rv.getWidth() * to, y);
    }

    /** A finger drag, held still at its end before lifting so it does not fling. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // Times start at now and moves are 10 ms apart; the last move and the up share time t+1000
        // ms at the end point.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(obtain(t, t, ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(obtain(t, t + i * 10, ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(obtain(t, t + 1000, ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(obtain(t, t + 1000, ACTION_UP, x1, y1, 0));
    }

    /** Waits while letting frames and animations run. */
    private static void await(Callable<Boolean> condition) {
        waitUntil(() -> {
            // Each poll moves the main looper's clock 50 ms and runs what falls due, so posted
            // work and animations progress between checks.
            looper().idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    private static Subject post(String text) {
        return call(cb -> DataClient.api.sendSubject(new SendSubject(HERE, text, null, null, null, null), cb));
    }

    private static void comment(Subject card, String text) throws Exception {
        SendComment body = new SendComment(HERE, text, card.getId());
        // The request fills in this device's UDID; overwriting its private udid field makes the
        // comment come from OTHER.
        field(SendComment.class, "udid").set(body, OTHER);
        NotificationPushTest.<Comment>call(cb -> DataClient.api.sendComment(body, cb));
    }

    private static int messageCount() {
        return NotificationPushTest.<Integer>call(cb -> DataClient.api.getMessageCount(UDIDUtils.getUDID(), cb));
    }

    /**
     * Starts the request and waits for its callback; a failure is rethrown as its RetrofitError.
     */
    @SuppressWarnings("unchecked")
    static <T> T call(Consumer<Callback<T>> request) {
        AtomicReference<Object> answer = new AtomicReference<>();
        request.accept(new Callback<T>() {
            public void success(T result, Response response) {
                // A success with a null body stores the Response instead so the wait still ends;
                // the method then returns null for it.
                answer.set(result == null ? response : result);
            }

            public void failure(RetrofitError error) {
                answer.set(error);
            }
        });
        waitUntil(() -> answer.get() != null);
        if (answer.get() instanceof RetrofitError) {
            throw (RetrofitError) answer.get();
        }
        return (T) (answer.get() instanceof Response ? null : answer.get());
    }
}
