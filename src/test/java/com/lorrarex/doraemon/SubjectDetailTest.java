/*
 * Exercises the card detail screen end to end against the local backend. Cards and comments are
 * created directly through the Retrofit API, with the sender's udid written in by reflection. The
 * app is then driven by clicks and raw touch events and checked through its views, toasts, started
 * intents and the backend's JSON. Every activity is built through start, which records its
 * controller so close can pause, stop and destroy it. fromStack is the usual way in: it opens the
 * card stack, checks that the newest card is on top, taps it, and opens the detail from the
 * resulting intent. next parcels each started intent, and call blocks until a Retrofit callback
 * fires.
 */
package com.lorrarex.doraemon;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.google.gson.*;
import com.lorrarex.doraemon.activity.*;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.*;
import com.lorrarex.doraemon.api.model.request.*;
import com.lorrarex.doraemon.customview.*;
import com.lorrarex.doraemon.customview.ripple.ButtonFloat;
import com.lorrarex.doraemon.fragment.*;
import com.lorrarex.doraemon.manager.*;
import com.lorrarex.doraemon.util.*;
import com.lorrarex.doraemon.util.FileUtils;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import retrofit.*;
import retrofit.client.Response;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Card detail, like, comment, picture, card menu and share sheet, then their rules. */
public class SubjectDetailTest extends AppTestBase {
    /**
     * Udids of two devices other than this one, so cards and comments can come from someone else.
     */
    static final String OTHER = "other-device", THIRD = "third-device";
    /**
     * Every card and comment posted here is placed at this point, and it is also the simulated
     * fix.
     */
    static final LatLon BEIJING = new LatLon(39.9042, 116.4074);
    /**
     * Controllers of every activity built by start, torn down after each test.
     */
    final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * The top card view from the last fromStack call, whose counts should mirror the detail
     * screen.
     */
    CardItemView top;

    @Before
    public void reset() {
        // statics outlive each test's Application: no fix yet, no Weibo API bound to an old context
        set(DoraemonLocationManager.class, null, "instance", null);
        set(SinaWeibo.class, null, "weiboApi", null);
    }

    @After
    public void close() {
        // Each controller is paused, stopped and destroyed, in the order started.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    @Test
    public void detailFromTheCardStackShowsTheCardAndOlderCommentsOnDemand() {
        // The assertions expect topic 1 to show as the #Food tag.
        Subject s = post(OTHER, "Lunch by the lake", 1L);
        say(OTHER, s, "owner here");
        // That makes 22 comments in all (the owner's and c0 to c20), more than the first page of
        // 20.
        for (int i = 0; i < 21; i++) say(THIRD, s, "c" + i);
        Activity d = fromStack(s);
        // The read reads as 22 comments, 0 likes and 0 views.
        assertEquals("#Food Lunch by the lake|Beijing|22 0 0", text(d, R.id.card_content) + "|" + text(d, R.id.card_address)
                + "|" + text(d, R.id.comments) + " " + text(d, R.id.likes) + " " + text(d, R.id.views));
        ListView list = d.findViewById(R.id.normal_list_view);
        assertEquals(20, comments(list));
        // The first page holds the newest 20, so it starts at c1; the owner's comment and c0 wait
        // behind the history button.
        assertEquals("c1", shown(list).get(0));
        d.findViewById(R.id.view_history).performClick();
        waitUntil(() -> comments(list) == 22);
        // After the history loads, the two older comments come first, and the button is hidden
        // once nothing older is left.
        assertEquals(Arrays.asList("owner here", "c0", "c1"), shown(list).subList(0, 3));
        assertFalse(d.findViewById(R.id.view_history_layout).isShown());
    }

    @Test
    public void likeAndUnlikeMoveTheCountHereOnTheCardAndAtTheBackend() throws Exception {
        Subject s = post(OTHER, "Like me", null);
        Activity d = fromStack(s);
        d.findViewById(R.id.like_area).performClick();
        // The count moves on the detail screen and on the top card at once, before the backend
        // answers.
        assertEquals("1 1", text(d, R.id.likes) + " " + text(top, R.id.likes));
        waitUntil(() -> card(s, UDIDUtils.getUDID()).get("myFavorite").getAsBoolean());
        // Asked without a real udid (the query carries the text null), the card still gives the
        // overall count.
        assertEquals(1, card(s, null).get("favoriteCount").getAsInt());
        d.findViewById(R.id.like_area).performClick();
        assertEquals("0 0", text(d, R.id.likes) + " " + text(top, R.id.likes));
        waitUntil(() -> card(s, null).get("favoriteCount").getAsInt() == 0);
    }

    @Test
    public void commentNeedsALocationThenAppearsAndRaisesTheCounts() throws Exception {
        Subject s = post(OTHER, "Say something", null);
        say(OTHER, s, "first");
        Activity d = fromStack(s);
        commentButton(d).performClick();
        assertEquals(d.getString(R.string.location_toast_loading), ShadowToast.getTextOfLatestToast());
        // Without a fix, the comment button only toasts that the location is loading, and the
        // input stays hidden.
        assertFalse(d.findViewById(R.id.edit_layout).isShown());
        locate();
        commentButton(d).performClick();
        EditText input = d.findViewById(R.id.comment_edittext);
        assertTrue(input.isShown());
        input.setText("nice one");
        d.findViewById(R.id.comment_send_btn).performClick();
        ListView list = d.findViewById(R.id.normal_list_view);
        // Waits for the sent comment to show up as the second row.
        waitUntil(() -> comments(list) == 2);
        assertEquals(Arrays.asList("first", "nice one"), shown(list));
        // After sending, the input is cleared and hidden again.
        assertEquals("", input.getText().toString());
        assertFalse(input.isShown());
        assertEquals("2 2", text(d, R.id.comments) + " " + text(top, R.id.comments));
        assertEquals(2, card(s, null).get("commentCount").getAsInt());
    }

    @Test
    public void pictureOpensFullScreenIsSavedClosesOnATapAndIsShared() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        try (OutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 120 by 90 PNG in the cache folder is posted as a card with a picture and empty text.
        Subject s = call(cb -> DataClient.postSubject(UDIDUtils.getUDID(), BEIJING, "", png.getPath(), Media.Type.PIC, null, cb));
        Intent notice = new Intent(RuntimeEnvironment.getApplication(), SubjectDetailActivity.class);
        // Only the subject id is passed, so the screen has no Subject extra to show from.
        Activity d = start(SubjectDetailActivity.class, notice.putExtra("subjectId", s.getId()));
        ListView list = d.findViewById(R.id.pull_to_zoom_list_view);
        // A picture card uses the zoom list instead of the normal list.
        waitUntil(() -> list.isShown() && ((ImageView) d.findViewById(R.id.picture)).getDrawable() instanceof BitmapDrawable);
        assertFalse(d.findViewById(R.id.normal_list_view).isShown());
        // a card of a picture alone shares an image of its picture
        menu(d).findViewById(R.id.share).performClick();
        waitUntil(() -> fragment(d, ShareFragment.class) != null);
        assertTrue(new File(fragment(d, ShareFragment.class).getArguments().getString("image_uri")).length() > 0);
        // A tap near the top of the list starts the image viewer with the picture's url.
        tap(list, list.getWidth() / 2f, 20);
        Intent full = next();
        assertEquals(ImageDetailActivity.class.getName() + s.getMedia().getUrl(), full.getComponent().getClassName() + full.getStringExtra("image_url"));
        long t0 = SystemClock.uptimeMillis(), t = t0;
        int[][] pull = {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 120}, {MotionEvent.ACTION_MOVE, 420}, {MotionEvent.ACTION_UP, 420}};
        // A drag down from y 20 to 420 in 10 ms steps must also start the viewer.
        for (int[] e : pull) list.dispatchTouchEvent(MotionEvent.obtain(t0, t += 10, e[0], 50, e[1], 0));
        assertEquals(ImageDetailActivity.class.getName(), next().getComponent().getClassName());
        Activity image = start(ImageDetailActivity.class, full);
        TextView save = image.findViewById(R.id.save_photo);
        ImageView photo = image.findViewById(R.id.detail_photo_view);
        // The test waits for save to get a click listener before it reads the photo.
        waitUntil(save::hasOnClickListeners);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals("120x90", shown.getWidth() + "x" + shown.getHeight());
        File[] before = new File(FileUtils.pictureDir).listFiles();
        save.performClick();
        toast(R.string.save_photo_success);
        // Saving adds exactly one file to the picture folder; a missing folder counts as empty.
        assertEquals(before == null ? 1 : before.length + 1, new File(FileUtils.pictureDir).listFiles().length);
        tap(photo, photo.getWidth() / 2f, photo.getHeight() / 2f);
        // Runs a second of delayed main-thread work after the tap, after which the viewer must be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(image.isFinishing());
    }

    @Test
    public void menuReportsAnothersCardAndDeletesOnesOwn() throws Exception {
        View menu = menu(fromStack(post(OTHER, "Report me", null)));
        // On another device's card the menu hides delete.
        assertFalse(menu.findViewById(R.id.delete_layout).isShown());
        menu.findViewById(R.id.report).performClick();
        toast(R.string.report_success);
        // Two cards of this device: one is deleted through the app, and one is deleted behind its
        // back.
        Subject gone = post(UDIDUtils.getUDID(), "Gone soon", null), mine = post(UDIDUtils.getUDID(), "Delete me", null);
        Activity list = start(MySubjectListActivity.class, null);
        waitUntil(() -> item(list, mine) != null);
        item(list, mine).performClick();
        Activity detail = start(SubjectDetailActivity.class, next());
        menu = menu(detail);
        // On this device's own card the menu hides report.
        assertFalse(menu.findViewById(R.id.report_layout).isShown());
        menu.findViewById(R.id.delete).performClick();
        waitUntil(detail::isFinishing);
        // The backend then answers 404 for the deleted card.
        assertEquals(404, http("/subject/" + mine.getId()).getResponseCode());
        // The list refreshes, drops the deleted card and keeps the other.
        waitUntil(() -> item(list, gone) != null && item(list, mine) == null);
        // gone is deleted at the backend while the list still shows it, so deleting it from its
        // detail must fail with a toast and leave the screen open.
        call(cb -> DataClient.api.deleteSubject(gone.getId(), UDIDUtils.getUDID(), cb));
        item(list, gone).performClick();
        detail = start(SubjectDetailActivity.class, next());
        menu(detail).findViewById(R.id.delete).performClick();
        toast(R.string.delete_failed);
        assertFalse(detail.isFinishing());
    }

    @Test
    public void shareSheetSendsTheCardImageOrTheAppLinkOutOfTheApp() {
        Activity d = fromStack(post(OTHER, "Share me", null));
        menu(d).findViewById(R.id.share).performClick();
        waitUntil(() -> fragment(d, ShareFragment.class) != null);
        String image = fragment(d, ShareFragment.class).getArguments().getString("image_uri");
        // The sheet gets a rendered image of the card under the post folder.
        assertTrue(image.startsWith(FileUtils.postDir) && new File(image).length() > 0);
        for (int id : new int[]{R.id.wechat, R.id.moments, R.id.qq, R.id.qzone, R.id.sms}) {
            d.findViewById(id).performClick();
            Intent sent = next();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            // Each of the five targets sends ACTION_SEND with that image file as its stream.
            assertEquals(Uri.fromFile(new File(image)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        fragment(d, ShareFragment.class).getView().performClick();
        // A tap on the sheet's background removes the fragment.
        assertNull(fragment(d, ShareFragment.class));

        // Sharing the app sends text rather than a card image, and the body is the subtitle
        // followed by a channel link.
        Activity settings = start(SettingActivity.class, null);
        settings.findViewById(R.id.share_app).performClick();
        waitUntil(() -> fragment(settings, ShareFragment.class) != null);
        String title = settings.getString(R.string.share_app_title);
        String body = settings.getString(R.string.share_app_sub_title) + " http://share.example/?channel=android";
        settings.findViewById(R.id.wechat).performClick();
        Intent sent = next();
        assertEquals(title + "|" + body, sent.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + sent.getStringExtra(Intent.EXTRA_TEXT));
        settings.findViewById(R.id.sms).performClick();
        sent = next();
        // The sms target uses ACTION_SENDTO with the body in sms_body.
        assertEquals(Intent.ACTION_SENDTO + "|" + body, sent.getAction() + "|" + sent.getStringExtra("sms_body"));
        settings.findViewById(R.id.weibo).performClick();
        sent = next();
        assertEquals(title + " " + body, sent.getStringExtra(Intent.EXTRA_TEXT));
        // The last target joins title and body with a space and also attaches an image stream.
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        fragment(settings, ShareFragment.class).getView().performClick();
        assertNull(fragment(settings, ShareFragment.class));
    }

    @Test
    public void aPageAfterASendKeepsTheShownCommentsEvenPastManyNewOnes() {
        Subject s = post(OTHER, "Busy card", null);
        say(OTHER, s, "old0");
        say(THIRD, s, "old1");
        Activity d = fromStack(s);
        ListView list = d.findViewById(R.id.normal_list_view);
        // The two comments fit on the first page, so no history button is shown.
        assertFalse(d.findViewById(R.id.view_history_layout).isShown());
        // 25 more comments arrive that the open screen has not loaded.
        for (int i = 0; i < 25; i++) say(THIRD, s, "new" + i);
        locate();
        commentButton(d).performClick();
        ((EditText) d.findViewById(R.id.comment_edittext)).setText("mine");
        d.findViewById(R.id.comment_send_btn).performClick();
        waitUntil(() -> comments(list) > 2);
        // the newest 20 (new6..new24, mine) after the two shown, the list scrolled to the newest
        assertEquals(22, comments(list));
        // Waits for the list to scroll through to the newest row.
        waitUntil(() -> list.getLastVisiblePosition() >= 22);
        List<CommentItemView> rows = all(list, CommentItemView.class);
        assertEquals("mine", text(rows.get(rows.size() - 1), R.id.comment));
        assertEquals(Arrays.asList("old0", "old1", "new6"), shown(list).subList(0, 3));
    }

    @Test
    public void commentInputTakesOneTo200CharactersAndNeedsANetwork() {
        Subject s = post(OTHER, "Limits", null);
        locate();
        Activity d = fromStack(s);
        commentButton(d).performClick();
        EditText input = d.findViewById(R.id.comment_edittext);
        View send = d.findViewById(R.id.comment_send_btn), counter = d.findViewById(R.id.more_words);
        String got = "";
        // Tries a blank input, one character, 200 x's padded with spaces, and 201 x's. Send is
        // enabled only for 1 to 200 characters after trimming, and the counter shows only past
        // 200, here as -1.
        for (String in : new String[]{"   ", "a", " " + "x".repeat(200) + " ", "x".repeat(201)}) {
            input.setText(in);
            got += send.isEnabled() + (counter.isShown() ? text(counter, R.id.more_words) : "") + " ";
        }
        assertEquals("false true true false-1 ", got);
        input.setText("offline");
        // Removing the active network makes send toast a network error, without showing the
        // loading layer.
        shadowOf((ConnectivityManager) d.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send.performClick();
        assertEquals(d.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(d.findViewById(R.id.loading_layout).isShown());
    }

    @Test
    public void unlikingAStaleZeroCountStaysAtZero() {
        Subject s = post(OTHER, "Stale count", null);
        call(cb -> DataClient.api.updateFavoriteSubject(new FavoriteSubject(s.getId()), cb));
        Subject stale = DataClient.api.getSubject(s.getId(), UDIDUtils.getUDID()).toBlocking().first();
        assertTrue(stale.isMyFavorite());
        // The backend has the card liked, but the Subject handed to the screen claims a count of
        // zero.
        stale.setFavoriteCount(0);
        Activity d = start(SubjectDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SubjectDetailActivity.class).putExtra("subject", stale).putExtra("color", ColorUtils.getColor(0)));
        d.findViewById(R.id.like_area).performClick();
        // Unliking the stale count leaves it at 0 instead of going below zero.
        assertEquals("0", text(d, R.id.likes));
        waitUntil(() -> !card(s, UDIDUtils.getUDID()).get("myFavorite").getAsBoolean());
    }

    @Test
    public void ownCommentsSitRightOthersLeftAndTheAuthorWearsTheBadge() {
        Subject s = post(OTHER, "Who said what", null);
        say(OTHER, s, "author");
        say(THIRD, s, "stranger");
        say(UDIDUtils.getUDID(), s, "me");
        String got = "";
        for (CommentItemView row : all(fromStack(s).findViewById(R.id.normal_list_view), CommentItemView.class)) {
            int[] rules = ((RelativeLayout.LayoutParams) row.getLayoutParams()).getRules();
            // Per row: L or R from the parent alignment rule, then < or > for a shown tail, the
            // number text, and * when the number's background is a bitmap.
            got += (rules[RelativeLayout.ALIGN_PARENT_LEFT] != 0 ? "L" : "") + (rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0 ? "R" : "")
                    + (row.findViewById(R.id.left_tail).isShown() ? "<" : "") + (row.findViewById(R.id.right_tail).isShown() ? ">" : "")
                    + text(row, R.id.number) + (row.findViewById(R.id.number).getBackground() instanceof BitmapDrawable ? "*" : "") + " ";
        }
        // others on the left with a left tail, mine on the right; the author (index 0) has the badge, no number
        assertEquals("L<* L<1 R>2 ", got);
    }

    /** The main screen, a tap on the top card of its stack (the newest card: s), and the detail it opens. */
    Activity fromStack(Subject s) {
        ViewGroup stack = start(MultiCardActivity.class, null).findViewById(R.id.card_container);
        // Waits for a card and a measured width, since the tap position is taken from the stack's
        // size.
        waitUntil(() -> stack.getChildCount() > 0 && stack.getWidth() > 0);
        // The last child is drawn on top, so its card is the one a tap hits.
        top = all(stack.getChildAt(stack.getChildCount() - 1), CardItemView.class).get(0);
        assertEquals(s.getId(), top.getSubject().getId());
        // A tap an eighth of the way down from the top lands on the top card.
        tap(stack, stack.getWidth() / 2f, stack.getHeight() / 8f);
        Activity d = start(SubjectDetailActivity.class, next());
        // the first page of comments is in when the header's spinner is gone
        waitUntil(() -> d.findViewById(R.id.loading_view) != null && !d.findViewById(R.id.loading_view).isShown());
        return d;
    }

    Activity start(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        // A condition that never holds makes this a fixed 200 ms pause, letting the new screen
        // settle.
        waitUntil(() -> false, 200);
        return c.get();
    }

    /** The intent last started, parcelled as on its way through the system (extras are copies). */
    static Intent next() {
        // Takes one intent off the application's queue, so each call consumes one started intent.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        // Rewinds the parcel so the intent is read back from its start.
        p.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(p);
    }

    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A DOWN and an UP 50 ms apart at the same point make a tap; idling the main looper then
        // runs the posted click.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void toast(int res) {
        // Waits until the latest toast shows the given string resource.
        waitUntil(() -> RuntimeEnvironment.getApplication().getString(res).equals(ShadowToast.getTextOfLatestToast()));
    }

    static View commentButton(Activity d) { // the comment rows' texts share its id
        // get throws when no comment button is found.
        return all(d.getWindow().getDecorView(), ButtonFloat.class).stream().filter(b -> b.getId() == R.id.comment).findFirst().get();
    }

    static View menu(Activity d) {
        d.findViewById(R.id.more).performClick();
        // Idling the main looper lets the menu fragment attach before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(d, MenuFragment.class).getView();
    }

    static Fragment fragment(Activity a, Class<?> type) {
        // Returns the first attached fragment of that type, or null when there is none.
        return a.getFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().orElse(null);
    }

    static SubjectItemView item(Activity a, Subject s) {
        // Only shown item views count, so hidden ones are skipped.
        return all(a.getWindow().getDecorView(), SubjectItemView.class).stream()
                .filter(v -> v.isShown() && v.subject != null && v.subject.getId() == s.getId()).findFirst().orElse(null);
    }

    static int comments(ListView list) {
        // The wrapped adapter holds one row beyond the comments, so one is taken off.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() - 1;
    }

    static List<String> shown(ListView list) {
        list.setSelection(0);
        // Scrolling to the top and pausing lets the first rows be bound. Only rows that exist as
        // views are read, so a long list gives just those.
        waitUntil(() -> false, 100);
        List<String> texts = new ArrayList<>();
        for (CommentItemView v : all(list, CommentItemView.class)) texts.add(text(v, R.id.comment));
        return texts;
    }

    static String text(Object in, int id) {
        // Takes either an Activity or a View as the place to look up the id.
        return ((TextView) (in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id))).getText().toString();
    }

    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            // Recurses depth-first, so matches come in layout order, parent before children.
            found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** A fix from the host's GPS, taken as the app takes it when it comes to the foreground. */
    static void locate() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is enabled before locating starts, then a fix at BEIJING is simulated and the test
        // waits until the location manager holds it.
        JupiterApplication.startLocating();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(BEIJING.latitude);
        fix.setLongitude(BEIJING.longitude);
        shadowOf(lm).simulateLocation(fix);
        waitUntil(() -> DoraemonLocationManager.getInstance().getLocation() != null);
    }

    static Subject post(String udid, String text, Long topic) {
        // Posts directly through the API, as any device, at BEIJING.
        return call(cb -> DataClient.api.sendSubject(as(udid, new SendSubject(BEIJING, text, null, null, null, topic)), cb));
    }

    static void say(String udid, Subject s, String text) {
        call(cb -> DataClient.api.sendComment(as(udid, new SendComment(BEIJING, text, s.getId())), cb));
    }

    static <T> T as(String udid, T body) {
        set(body.getClass(), body, "udid", udid);
        return body;
    }

    static void set(Class<?> type, Object target, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become assertion errors, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T call(Consumer<Callback> request) {
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(new Callback<Object>() {
            // A null result is stored as an empty string so the wait can tell a finished call from
            // a pending one.
            public void success(Object t, Response r) { result.set(t == null ? "" : t); }
            public void failure(RetrofitError e) { result.set(e); }
        });
        waitUntil(() -> result.get() != null);
        if (result.get() instanceof RetrofitError) throw (RetrofitError) result.get();
        // A String result is turned back into null, so call cannot return a String body.
        return result.get() instanceof String ? null : (T) result.get();
    }

    static HttpURLConnection http(String path) throws IOException {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + BACKEND_PORT + path).openConnection();
    }

    static JsonObject card(Subject s, String udid) throws IOException {
        // Asked with a udid, the JSON also carries that device's myFavorite flag.
        return new JsonParser().parse(new InputStreamReader(http("/subject/" + s.getId() + "?udid=" + udid).getInputStream())).getAsJsonObject();
    }
}
