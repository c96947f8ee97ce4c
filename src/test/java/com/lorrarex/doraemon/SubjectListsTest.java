/*
 * Robolectric tests that drive the card list screens (my cards, the rotating discovery page, and
 * the topic, city, nearby and recent lists) against the local backend, checking that each list
 * shows the same ids, in the same order, as a direct backend call returns. Each test posts its
 * cards with post, then opens screens by clicking and calling follow. follow must come after a
 * click that starts an activity, because it consumes that started intent and builds the activity
 * from it. loaded waits for a list fragment's adapter. cards binds every adapter position into a
 * fresh holder, and ids and columns both read their results from cards.
 */
package com.lorrarex.doraemon;

import android.app.Activity;
import android.content.Intent;
import android.location.*;
import android.os.*;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.*;
import android.widget.*;

import com.google.gson.Gson;
import com.lorrarex.doraemon.activity.*;
import com.lorrarex.doraemon.adapter.BaseSubjectListAdapter;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.*;
import com.lorrarex.doraemon.backend.BackendServer;
import com.lorrarex.doraemon.customview.*;
import com.lorrarex.doraemon.fragment.*;
import com.lorrarex.doraemon.image.DoraemonImageLoader;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.util.UDIDUtils;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.*;
import java.util.stream.Collectors;

import retrofit.*;
import retrofit.client.Response;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My cards, discovery, topic, city, nearby and recent lists. */
public class SubjectListsTest extends AppTestBase {

    /**
     * a and b are posted oldest first, so the equality below holds only if my list shows the
     * newest card first.
     */
    @Test
    public void myCardsFromMainScreen() {
        // Each post waits for the backend's reply, so a's creation comes before b's.
        Subject a = post(39.90, 116.40, "mine A", null), b = post(39.91, 116.41, "mine B", null);
        click(main(), R.id.mine);
        Activity my = follow(MySubjectListActivity.class);
        RecyclerView rv = loaded(my);
        List<Long> shown = ids(rv);
        // The first page is compared with a backend call of the same limit of 15.
        assertEquals(backendIds("mySubjects?limit=15"), shown);
        assertEquals(Arrays.asList(b.getId(), a.getId()), shown.subList(0, 2));
        // The settings button must start SettingActivity; follow fails if some other activity was
        // started.
        click(my, R.id.setting);
        follow(SettingActivity.class);
        // A location fix is set before the add panel is opened, as the topic test does before it
        // opens its add panel.
        locate(39.9, 116.4);
        click(my, R.id.add_subject);
        idle();
        // The add button must leave a fragment tagged my_send on my list's fragment manager.
        assertNotNull(my.getFragmentManager().findFragmentByTag("my_send"));
        // a card sent from the add panel reloads the first page
        View send = my.getFragmentManager().findFragmentByTag("my_send").getView();
        ((EditText) send.findViewById(R.id.input)).setText("mine C");
        // Sending is asynchronous, so the test waits for the ids to differ from the snapshot taken
        // before the reload, not for a fixed count.
        send.findViewById(R.id.send).performClick();
        waitUntil(() -> !ids(rv).equals(shown));
        // The new card is first both in the list and in the first-page backend call.
        assertEquals(backendIds("mySubjects?limit=15"), ids(rv));
        // The first bound card is the one just sent, so the reload went back to page one and did
        // not append.
        assertEquals("mine C", cards(rv, new StringBuilder()).get(0).subject.getText());
        // each card's pre-draw listener goes after its draw, the reload's rebinding too
        waitUntil(() -> ((List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(rv.getViewTreeObserver(), "mOnPreDrawListeners"),
                "mData")).stream().noneMatch(l -> l.getClass().getEnclosingClass() == BaseSubjectItemView.class));
    }

    /**
     * Each refresh moves the page on from topics (6 rows) to cities (8 rows) to the nearby/recent
     * page, and then back to topics, so three clicks wrap round.
     */
    @Test
    public void discoveryRotatesTopicsCitiesNearbyRecent() {
        // The page starts on topics; rows waits until its list has rows before it counts them.
        Activity d = discovery();
        assertEquals(6, rows(d, R.id.topic_list_view).getCount());
        click(d, R.id.refresh);
        assertEquals(8, rows(d, R.id.city_list_view).getCount());
        click(d, R.id.refresh);
        // idle lets the pending fragment change run before page reads the container.
        idle();
        assertTrue(page(d) instanceof NearbyRecentFragment);
        click(d, R.id.refresh);
        assertEquals(6, rows(d, R.id.topic_list_view).getCount());
        View bell = d.findViewById(R.id.bell_notification);
        // A comment push must make the bell visible.
        push(new PushMessage("Someone commented", "", true, 2, new PushMessage.Comment(1)));
        assertEquals(View.VISIBLE, bell.getVisibility());
        // Opening the notifications from the bell hides it again.
        bell.performClick();
        follow(NotificationActivity.class);
        assertEquals(View.GONE, bell.getVisibility());
        // The home button leads back to the main card screen.
        click(d, R.id.home);
        follow(MultiCardActivity.class);
    }

    /** A row's picture view, as the topic rows reuse it: an earlier picture's late load leaves it alone. */
    @Test
    public void reusedPictureViewKeepsItsNewPictureWhenTheOldOneLandsLate() {
        // The blue address is the green one with only the colour part of the path changed.
        String green = "http://127.0.0.1:" + BACKEND_PORT + "/image/00ff00.png", blue = green.replace("00ff00", "0000ff");
        // loaded only warms the green picture; reused is the view under test.
        ImageView loaded = new ImageView(RuntimeEnvironment.getApplication()), reused = new ImageView(loaded.getContext());
        // The green picture is loaded once first, so when reused asks for it a second time it can
        // arrive before the blue one.
        DoraemonImageLoader.getInstance().displayPlaceholder(green, loaded, 0, 0, 0);
        waitUntil(() -> loaded.getDrawable() != null);
        DoraemonImageLoader.getInstance().displayPlaceholder(blue, reused, 0, 0, 0);
        // The blue request is still in flight when green is asked for on the same view.
        DoraemonImageLoader.getInstance().displayPlaceholder(green, reused, 0, 0, 0);
        // The condition never holds, so this only lets the second pass for the blue load to land.
        waitUntil(() -> false, 1000);
        // An opaque green pixel means the late blue load did not overwrite the newer picture.
        assertEquals(0xff00ff00, ((android.graphics.drawable.BitmapDrawable) reused.getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void topicCardsFromTopicRowAndHashTag() {
        // Topic id 2 is the one whose row reads Travel.
        Subject s = post(31.23, 121.47, "Hello travel", 2L);
        Activity d = discovery();
        tapRow(rows(d, R.id.topic_list_view), "Travel");
        Activity travel = follow(TopicSubjectListActivity.class);
        RecyclerView rv = loaded(travel);
        // The topic list matches the topicSubjects call for id 2, with the card just posted first.
        assertEquals(backendIds("topicSubjects?topicId=2"), ids(rv));
        assertEquals(s.getId(), (long) ids(rv).get(0));
        // After recreation the activity holds one fragment, so the list fragment is not added a
        // second time.
        assertEquals(1, fragmentsWhenTurned(travel));
        // the "#Travel" of the card in my list opens the topic too
        click(main(), R.id.mine);
        // Position 0 of my list is a column that holds the newest card, which is the Travel card.
        TextView text = onScreen(loaded(follow(MySubjectListActivity.class)), 0).findViewById(R.id.topic_content);
        // The topic text is filled in later and turned into a Spanned with a leading hashtag, so
        // the test waits for both.
        waitUntil(() -> text.getText() instanceof Spanned && text.getText().toString().equals("#Travel Hello travel"));
        ((Spanned) text.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(text);
        // The span's click opens the topic list with the Travel topic as its extra.
        assertEquals(2, ((Topic) follow(TopicSubjectListActivity.class).getIntent().getSerializableExtra("topic")).getId());
        // posting from the add panel of a topic without cards starts with the topic
        tapRow(rows(d, R.id.topic_list_view), "Pets");
        Activity pets = follow(TopicSubjectListActivity.class);
        RecyclerView prv = loaded(pets);
        // An empty topic list has a header column (0), an empty column 1 and the footer (type 4).
        assertEquals("0[] 1[] 4[]", columns(prv));
        // A fix is set before the add panel opens.
        locate(31.2, 121.4);
        ((ViewGroup) onScreen(prv, 1)).getChildAt(0).performClick();
        idle();
        View send = pets.getFragmentManager().findFragmentByTag("topic_send").getView();
        // The panel's input starts with the topic as a hashtag.
        assertEquals("#Pets", text(send, R.id.input));
    }

    @Test
    public void cityCardsFromCityRow() {
        // Both cards are posted near the same city, b after a.
        Subject a = post(30.57, 104.06, "chengdu 1", null), b = post(30.58, 104.07, "chengdu 2", null);
        Activity d = discovery();
        // One refresh turns the discovery page from topics to cities.
        click(d, R.id.refresh);
        tapRow(rows(d, R.id.city_list_view), "Chengdu");
        Activity city = follow(CitySubjectListActivity.class);
        RecyclerView rv = loaded(city);
        // The header column shows the city's name.
        assertEquals("Chengdu", header(rv));
        assertEquals(Arrays.asList(b.getId(), a.getId()), ids(rv));
        // Chengdu is city id 6 in the backend call.
        assertEquals(ids(rv), backendIds("citySubjects?cityId=6"));
        // Turning the page leaves one fragment, as it does for topics.
        assertEquals(1, fragmentsWhenTurned(city));
    }

    @Test
    public void nearbyNeedsLocationAndShowsDistances() {
        // Clearing the singleton drops any fix left by an earlier test, so nearby starts without a
        // location.
        ReflectionHelpers.setStaticField(DoraemonLocationManager.class, "instance", null);
        Activity d = nearbyRecent();
        click(d, R.id.nearby);
        // Without a fix the nearby button only shows a toast and starts no activity.
        assertEquals(d.getString(R.string.cant_location), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        for (double lat : new double[] {30.59285, 30.5973, 30.6153}) { // 5 m, 500 m, 2.5 km north
            post(lat, 114.3055, "near", null);
        }
        // The fix is the point the three cards were measured from.
        locate(30.5928, 114.3055);
        click(d, R.id.nearby);
        Activity nearby = follow(NearbySubjectListActivity.class);
        // The fix is passed to the nearby list in the latlon extra.
        assertEquals(30.5928, ((LatLon) nearby.getIntent().getSerializableExtra("latlon")).latitude, 1e-9);
        RecyclerView rv = loaded(nearby);
        assertEquals(backendIds("nearbySubjects?lat=30.5928&lon=114.3055"), ids(rv));
        // The last-posted card (2.5 km) comes first, and the 5 m card shows as <10m, not in
        // metres.
        assertEquals(Arrays.asList("2.5km", "500m", "<10m"),
                cards(rv, new StringBuilder()).stream().map(c -> text(c, R.id.distance)).collect(Collectors.toList()));
    }

    @Test
    public void recentShowsNewestCardsWithAge() {
        // A card with neither text nor picture is posted only to sit in the recent list next to
        // the real one.
        post(30.27, 120.15, "", null); // neither text nor picture
        Subject s = post(30.27, 120.15, "recent card", null);
        click(nearbyRecent(), R.id.recent);
        Activity r = follow(RecentSubjectListActivity.class);
        RecyclerView rv = loaded(r);
        // The recent list's header column reads HAPPENING.
        assertEquals("HAPPENING", header(rv));
        assertEquals(backendIds("recentSubjects?limit=15"), ids(rv));
        // Column 1, child 1 holds the card posted second.
        View card = ((ViewGroup) onScreen(rv, 1)).getChildAt(1);
        assertEquals(s.getId(), ((BaseSubjectItemView) card).subject.getId());
        // The location text is the city name for the posted coordinates.
        assertEquals("Hangzhou", text(card, R.id.location));
        // A card created moments ago reads just now.
        assertEquals("just now", text(card, R.id.time_text));
        // A card with no topic hides its topic line.
        assertEquals(View.GONE, cards(rv, new StringBuilder()).get(1).findViewById(R.id.topic_content).getVisibility());
        // back from a page stacked over it, the list's view is made anew
        r.getFragmentManager().beginTransaction().replace(R.id.container, new android.app.Fragment()).addToBackStack(null).commit();
        r.getFragmentManager().executePendingTransactions();
        r.getFragmentManager().popBackStackImmediate();
        // After the pop, loaded finds the rebuilt RecyclerView, and it shows the same first page.
        assertEquals(backendIds("recentSubjects?limit=15"), ids(loaded(r)));
    }

    /** The minute's refresh of the ages, as its timer runs it, on a page without cards. */
    @Test
    public void emptyRecentPageOutlivesItsMinuteRefresh() throws Exception {
        // A restarted backend holds no cards, so the recent list is empty.
        backend.stop();
        backend = BackendServer.start(BACKEND_PORT);
        Activity a = Robolectric.buildActivity(RecentSubjectListActivity.class).setup().get();
        RecyclerView rv = loaded(a);
        assertEquals(Collections.emptyList(), ids(rv));
        // The minute timer's method is called directly through reflection, on a list with no
        // cards.
        ReflectionHelpers.callInstanceMethod(a.getFragmentManager().findFragmentById(R.id.container), "refreshVisibleItems");
        idle();
        // The activity must still be alive after the refresh.
        assertFalse(a.isFinishing());
    }

    /** Age texts, in an order that reuses one view as the list's recycling does. */
    @Test
    public void recentAgeTexts() {
        // One card is enough, because the same view is rebound for every age.
        post(23.12, 113.26, "age", null);
        RecyclerView rv = loaded(Robolectric.buildActivity(RecentSubjectListActivity.class).setup().get());
        RecentSubjectItemView card = (RecentSubjectItemView) cards(rv, new StringBuilder()).get(0);
        // The ages are in milliseconds: m is a minute, h an hour, day a day.
        long m = 60000, h = 60 * m, day = 24 * h;
        // Short and long ages alternate, so the reused view has to switch its time fields both
        // ways.
        long[] ages = {10000, 3 * day + m, 5 * m + 1000, 90 * m, 5 * h + m, 30 * h, 32 * day};
        // For example, 90 minutes reads 1 hour ago and 30 hours reads 1 day ago, so ages round
        // down; at 32 days the top details row is hidden, shown here as null.
        String[] texts = {"just now", "3 days ago", "5 min ago", "1 hour ago", "5 hours ago", "1 day ago", null};
        for (int i = 0; i < ages.length; i++) {
            // The card's own subject gets a new creation time, and refresh redraws from it.
            card.subject.setCreateTime(System.currentTimeMillis() - ages[i]);
            card.refresh();
            TextView time = card.findViewById(R.id.time);
            // The shown text joins the time view (when visible) and the time text with a space, or
            // is null when the whole top row is hidden.
            String shown = card.findViewById(R.id.card_details_layout_top).getVisibility() != View.VISIBLE ? null
                    : (time.getVisibility() == View.VISIBLE ? time.getText() + " " : "")
                    + ((TextView) card.findViewById(R.id.time_text)).getText();
            assertEquals(texts[i], shown);
        }
    }

    /** Columns for 0-3 cards: my list (add panel first) and the lists with a header column. */
    @Test
    public void columnsForZeroToThreeCards() {
        // Three cards give enough ids for the one, two and three card cases.
        for (int i = 0; i < 3; i++) {
            post(23.13, 113.27, "c" + i, null);
        }
        // Row 0 is my list, where column 0 carries the add panel and the footer is type 3; row 1
        // is lists with a header column and a type 4 footer. With three cards, for example, my
        // list puts the first card beside the panel and the other two in a type 1 column.
        String[][] expected = {{"0[] 3[]", "0[%d] 3[]", "0[%d] 2[%d] 3[]", "0[%d] 1[%d,%d] 3[]"},
                {"0[] 1[] 4[]", "0[] 1[%d] 4[]", "0[] 1[%d] 3[%d] 4[]", "0[] 1[%d] 2[%d,%d] 4[]"}};
        List<Class<? extends Activity>> lists = Arrays.asList(MySubjectListActivity.class, RecentSubjectListActivity.class);
        for (int family = 0; family < 2; family++) {
            RecyclerView rv = loaded(Robolectric.buildActivity(lists.get(family)).setup().get());
            // The cards are read once, so every n below takes its ids from the same loaded list.
            List<Subject> all = cards(rv, new StringBuilder()).stream().map(c -> c.subject).collect(Collectors.toList());
            for (int n = 0; n <= 3; n++) {
                ((BaseSubjectListAdapter) rv.getAdapter()).setSubjects(new ArrayList<>(all.subList(0, n)), true);
                // String.format ignores ids that the pattern does not use, so one call serves
                // every n.
                assertEquals(String.format(expected[family][n], all.get(0).getId(), all.get(1).getId(), all.get(2).getId()), columns(rv));
            }
        }
    }

    /** City pages of 16: the next page asks from the last card's id; a short page ends the list. */
    @Test
    public void pagingByLastIdEndsOnShortPage() {
        // Seventeen cards make one full page of 16 plus one more card.
        for (int i = 0; i < 17; i++) {
            post(34.34, 108.94, "xian " + i, null);
        }
        // The city extra is built from JSON, giving id 8 and the name Xi'an.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CitySubjectListActivity.class)
                .putExtra("city", new Gson().fromJson("{\"id\":8,\"name\":\"Xi'an\"}", City.class));
        RecyclerView rv = loaded(Robolectric.buildActivity(CitySubjectListActivity.class, intent).setup().get());
        List<Long> all = backendIds("citySubjects?cityId=8");
        assertEquals(all.subList(0, 16), ids(rv));
        // The footer's single child is the loading indicator, so more pages may follow.
        assertEquals(1, footer(rv).getChildCount()); // loading
        // a drag to the far end that stops before the finger lifts
        long t = SystemClock.uptimeMillis();
        // Each row holds the action, the milliseconds after t, and the coordinate; the last two
        // moves stay at the same coordinate for 900 ms before the finger lifts.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 0, 300}, {MotionEvent.ACTION_MOVE, 20, 200}, {MotionEvent.ACTION_MOVE, 100, -9000},
                {MotionEvent.ACTION_MOVE, 1000, -9000}, {MotionEvent.ACTION_UP, 1100, -9000}};
        for (int[] e : moves) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1], e[0], e[2], 100, 0));
        }
        // The next page, asked from the 16th card's id, brings the 17th card.
        waitUntil(() -> ids(rv).size() == 17);
        assertEquals(all, ids(rv));
        // A page shorter than 16 ends the list, so the footer loses its indicator.
        assertEquals(0, footer(rv).getChildCount());
    }

    // ---- helpers ----

    private static Subject post(double lat, double lon, String text, Long topicId) {
        // A one-slot array lets the callback hand the subject back to this method.
        Subject[] out = new Subject[1];
        DataClient.postSubject(UDIDUtils.getUDID(), new LatLon(lat, lon), text, null, null, topicId, new Callback<Subject>() {
            public void success(Subject subject, Response response) { out[0] = subject; }
            // A failed post fails the test from the callback.
            public void failure(RetrofitError error) { throw new AssertionError(error); }
        });
        // Blocks until the backend's reply arrives.
        waitUntil(() -> out[0] != null);
        return out[0];
    }

    private static List<Long> backendIds(String call) {
        // The udid is appended with &, so call must already contain its query string.
        try (InputStreamReader in = new InputStreamReader(new URL("http://127.0.0.1:" + BACKEND_PORT + "/" + call
                + "&udid=" + UDIDUtils.getUDID()).openStream(), "UTF-8")) {
            // The reply is a JSON array of subjects; only their ids are kept, in reply order.
            return Arrays.stream(new Gson().fromJson(in, Subject[].class)).map(Subject::getId).collect(Collectors.toList());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as posted starts and fragment changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity main() {
        // Each call builds a new main activity.
        return Robolectric.buildActivity(MultiCardActivity.class).setup().get();
    }

    private static Activity discovery() {
        click(main(), R.id.discover);
        // The discover button must start the discovery activity.
        return follow(DiscoveryActivity.class);
    }

    private static Activity nearbyRecent() {
        Activity d = discovery();
        // Two refreshes move the page from topics through cities to the nearby/recent page.
        click(d, R.id.refresh);
        click(d, R.id.refresh);
        idle();
        return d;
    }

    private static <T extends Activity> T follow(Class<T> type) {
        // idle first, so a start posted by the click has happened before the intent is read.
        idle();
        // Taking the intent consumes it, so each start can be followed only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The page turned (recreated, as on rotation): the fragments it then holds. */
    private static int fragmentsWhenTurned(Activity a) {
        // A new instance is built from the same intent and recreated, as on rotation, and its
        // fragments are then counted.
        return Robolectric.buildActivity(a.getClass(), a.getIntent()).setup().recreate().get().getFragmentManager().getFragments().size();
    }

    private static android.app.Fragment page(Activity d) {
        return d.getFragmentManager().findFragmentById(R.id.page_container);
    }

    private static ListView rows(Activity d, int id) {
        idle();
        ListView list = page(d).getView().findViewById(id);
        // Waits for the page to load its rows, not only to set an adapter.
        waitUntil(() -> list.getAdapter() != null && list.getCount() > 0);
        return list;
    }

    private static void tapRow(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Rows are either City or Topic items, matched by name or by text.
            if (name.equals(item instanceof City ? ((City) item).getName() : ((Topic) item).getText())) {
                // The click passes the position and uses it as the row id too.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A name that matches no row fails the test.
        fail("no row " + name);
    }

    /** The host's fix, taken when the app asks for one as it comes to the foreground. */
    private static void locate(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // The shadow delivers the fix to the app's listeners.
        shadowOf(lm).simulateLocation(fix);
        // Waits until the app's location manager holds this latitude, not just any fix.
        waitUntil(() -> DoraemonLocationManager.getInstance().getLocation() != null
                && DoraemonLocationManager.getInstance().getLocation().latitude == lat);
    }

    private static RecyclerView loaded(Activity a) {
        // Every list activity keeps its list fragment in R.id.container.
        BaseSubjectListFragment f = (BaseSubjectListFragment) a.getFragmentManager().findFragmentById(R.id.container);
        // The adapter is set once the first load is done, so its presence marks the list as
        // loaded.
        waitUntil(() -> f.recyclerView.getAdapter() != null);
        return f.recyclerView;
    }

    /** The column at the position as laid out on the screen. */
    private static View onScreen(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // idle lets the scroll lay the position out before its holder is read.
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String header(RecyclerView rv) {
        // The header text is the second child of column 0.
        return ((TextView) ((ViewGroup) onScreen(rv, 0)).getChildAt(1)).getText().toString();
    }

    private static View bound(RecyclerView rv, int position) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        // A fresh holder is created and bound outside the RecyclerView's layout, so any position
        // can be read whatever the scroll.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static ViewGroup footer(RecyclerView rv) {
        // The footer is always the adapter's last position.
        return (ViewGroup) bound(rv, rv.getAdapter().getItemCount() - 1);
    }

    /** The cards of every column, each bound by the adapter; columns gets "type[card ids]" of each. */
    private static List<BaseSubjectItemView> cards(RecyclerView rv, StringBuilder columns) {
        List<BaseSubjectItemView> cards = new ArrayList<>();
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            View column = bound(rv, p);
            StringJoiner ids = new StringJoiner(",", rv.getAdapter().getItemViewType(p) + "[", "]");
            // A column that is not a ViewGroup adds no cards and shows as type[].
            for (int c = 0; column instanceof ViewGroup && c < ((ViewGroup) column).getChildCount(); c++) {
                View child = ((ViewGroup) column).getChildAt(c);
                // Hidden card views are skipped, so a column shows only the cards it displays.
                if (child instanceof BaseSubjectItemView && child.getVisibility() == View.VISIBLE) {
                    cards.add((BaseSubjectItemView) child);
                    ids.add("" + ((BaseSubjectItemView) child).subject.getId());
                }
            }
            // Columns are joined with single spaces, for example "0[] 1[] 4[]".
            columns.append(p > 0 ? " " : "").append(ids);
        }
        return cards;
    }

    private static String columns(RecyclerView rv) {
        StringBuilder columns = new StringBuilder();
        // The card list is ignored here; only the column text is kept.
        cards(rv, columns);
        return columns.toString();
    }

    private static List<Long> ids(RecyclerView rv) {
        // Ids come in column order, then in order within each column.
        return cards(rv, new StringBuilder()).stream().map(card -> card.subject.getId()).collect(Collectors.toList());
    }
}
