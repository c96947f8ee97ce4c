/*
 * Shows a swipeable stack of recommended subjects and manages the frozen wait once the stack runs
 * out. onCreateView inflates and binds the views, registers for event bus notifications and wires
 * the listeners. It then either resumes an unfinished freeze countdown or fetches cards through
 * loadSubjects. Each swipe reports the card as read, may prefetch more cards in the background,
 * and fades the like indicator; at zero remaining cards it starts a freeze whose start time is
 * persisted through Config, and the countdown's end loads a fresh batch. isLoading, shared by
 * loadSubjects and the swipe handler, keeps a second background fetch from starting while one is
 * pending.
 */
package com.lorrarex.doraemon.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.JupiterApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.DiscoveryActivity;
import com.lorrarex.doraemon.activity.MySubjectListActivity;
import com.lorrarex.doraemon.activity.NotificationActivity;
import com.lorrarex.doraemon.adapter.CardStackAdapter;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.OnlineConfig;
import com.lorrarex.doraemon.api.model.ReadSubjects;
import com.lorrarex.doraemon.api.model.Subject;
import com.lorrarex.doraemon.customview.CardItemView;
import com.lorrarex.doraemon.customview.CountDownProgressView;
import com.lorrarex.doraemon.customview.cardstack.CardContainer;
import com.lorrarex.doraemon.customview.gif.GifImageView;
import com.lorrarex.doraemon.event.ClearNotificationEvent;
import com.lorrarex.doraemon.event.NotificationEvent;
import com.lorrarex.doraemon.fragment.guide.SlideGuideFragment;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A card stack fragment.
 */
public class MultiCardFragment extends Fragment {
    /**
     * These tunables have built-in defaults. The two durations are in seconds, while the online
     * config and the Config timestamps use milliseconds.
     */
    private static int subjectCountPerSlot = 50;
    static int subjectSlotDuration = 300; // seconds
    static int frozenDuration = 15; // seconds

    static {
        OnlineConfig onlineConfig = Config.getOnlineConfig();
        if (onlineConfig != null) {
            if (onlineConfig.getSubjectCountPerSlot() > 0) {
                subjectCountPerSlot = onlineConfig.getSubjectCountPerSlot();
            }
            if (onlineConfig.getSubjectSlotDuration() > 0) {
                subjectSlotDuration = (int) (onlineConfig.getSubjectSlotDuration() / 1000);
            }
            if (onlineConfig.getFrozenDuration() > 0) {
                frozenDuration = (int) (onlineConfig.getFrozenDuration() / 1000);
            }
        }
    }

    CountDownProgressView countDownProgressView;
    CardContainer cardContainer;
    ImageView messageImageView;
    TextView unreadMessageView;
    ImageView mineImageView;
    View addSubject;
    View discoverView;
    TextView discoverMore;
    TextView discoverHere;
    ImageView likeView;
    View retryView;
    GifImageView loadingView;

    /**
     * Holds the running fade-out of likeView after a swipe, or null when none is running. Swipe
     * progress cancels it so that a new drag can set the alpha directly.
     */
    ValueAnimator likeAnimator;
    CardStackAdapter cardStackAdapter;
    private SendSubjectFragment sendSubjectFragment;
    boolean isLoading;

    public MultiCardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_card, container, false);

        // adjust card container
        int cardMarginHorizontal = getResources().getDimensionPixelOffset(R.dimen.card_margin_horizontal);
        // Widens the root by two card margins on each side and shifts it left by two margins, so
        // it overhangs both screen edges equally. For example, a 10 px margin on a 1080 px screen
        // gives a width of 1120 spanning from -20 to 1100.
        root.getLayoutParams().width = cardMarginHorizontal * 4 + SystemUtils.getScreenWidth();
        root.setTranslationX(-cardMarginHorizontal * 2);

        // Views must be bound before the sticky registration, because registerSticky can deliver a
        // pending NotificationEvent at once, and that handler touches unreadMessageView.
        ButterKnife.inject(this, root);
        EventBus.getDefault().registerSticky(this);

        cardStackAdapter = new CardStackAdapter(getActivity());
        cardContainer.setAdapter(cardStackAdapter);

        bindListeners();

        // resume the frozen countdown if it is still running
        long remainingFrozenTime = frozenDuration - (System.currentTimeMillis() - Config.getFrozenStartTime()) / 1000;
        if (remainingFrozenTime > 0 && remainingFrozenTime < frozenDuration) {
            setFrozenState(true);
            countDownProgressView.startCountDown((int) remainingFrozenTime, frozenDuration);
        } else {
            loadSubjects(false);
        }

        // Fetches the unread count once per view creation. A positive count is posted sticky, so
        // this fragment's handler and later subscribers show the badge; zero or a failure leaves
        // the badge as it is.
        DataClient.api.getMessageCount(UDIDUtils.getUDID(), new Callback<Integer>() {
            @Override
            public void success(Integer unreadMsgCount, Response response) {
                if (unreadMsgCount > 0) {
                    EventBus.getDefault().postSticky(new NotificationEvent(unreadMsgCount));
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerSticky call in onCreateView, so events stop reaching views that
        // are being torn down.
        EventBus.getDefault().unregister(this);
    }

    /**
     * With inBackground false, the spinner is shown, and an empty or failed result hides it, ends
     * any frozen state and shows the retry view. With inBackground true, the call is a prefetch:
     * it leaves the UI untouched on failure and only appends cards while some remain unswiped.
     */
    final void loadSubjects(final boolean inBackground) {
        if (!inBackground) {
            loadingView.setVisibility(View.VISIBLE);
        }
        isLoading = true;
        DataClient.api.getRecommendSubjects(UDIDUtils.getUDID(), subjectCountPerSlot, new Callback<List<Subject>>() {
            @Override
            public void success(List<Subject> subjects, Response response) {
                // Callbacks can arrive after the fragment is detached; in that case the response
                // is dropped.
                if (getActivity() != null) {
                    isLoading = false;

                    if (inBackground) {
                        if (cardStackAdapter.getRemainingCount() > 0) {
                            if (!subjects.isEmpty()) {
                                // Drops incoming subjects already held by the adapter. If all of
                                // them were duplicates, nothing is added and the fetch time is not
                                // updated, so the next qualifying swipe may fetch again.
                                removeExistingSubjects(cardStackAdapter.getSubjects(), subjects);
                                if (subjects.isEmpty()) {
                                    return;
                                }

                                // Records the fetch time that onCardSwiped compares with
                                // subjectSlotDuration to throttle background fetches.
                                Config.markRecommendSubjectsFetched();

                                cardStackAdapter.addSubjects(subjects);
                                cardStackAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        if (subjects.isEmpty()) {
                            loadingView.setVisibility(View.GONE);
                            setFrozenState(false);
                            retryView.setVisibility(View.VISIBLE);
                        } else {
                            loadingView.setVisibility(View.GONE);
                            setFrozenState(false);

                            Config.markRecommendSubjectsFetched();

                            cardStackAdapter.addSubjects(subjects);
                            cardStackAdapter.notifyDataSetChanged();
                        }
                    }

                    // 第一次次打开后取出，不会再弹出
                    if (Config.shouldShowSlideGuide()) {
                        Config.setShouldShowSlideGuide(false);
                        getFragmentManager().beginTransaction().add(R.id.card_fragment_container, new SlideGuideFragment()).commitAllowingStateLoss();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() != null) {
                    isLoading = false;
                    if (!inBackground) {
                        loadingView.setVisibility(View.GONE);
                        setFrozenState(false);
                        retryView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Removes, in place, each entry of newSubjects whose id appears in currSubjects, using a set
     * so each list is walked once. Current ids {1, 2, 3} and new [3, 4, 4] leave [4, 4], since
     * repeats within newSubjects are kept.
     */
    final void removeExistingSubjects(List<Subject> currSubjects, List<Subject> newSubjects) {
        Set<Long> existingIds = new HashSet<>();
        for (Subject currSubject : currSubjects) {
            existingIds.add(currSubject.getId());
        }
        Iterator<Subject> iter = newSubjects.iterator();
        while (iter.hasNext()) {
            Subject subject = iter.next();
            if (existingIds.contains(subject.getId())) {
                iter.remove();
            }
        }
    }

    /**
     * Switches between the frozen look, with the countdown and discover prompts visible, and the
     * normal one, and logs an analytics event for each switch. The card stack itself is not hidden
     * here.
     */
    private void setFrozenState(boolean frozen) {
        if (frozen) {
            MobclickAgent.onEvent(getActivity(), "main_frozen_start");
            countDownProgressView.setVisibility(View.VISIBLE);
            discoverHere.setVisibility(View.VISIBLE);
            discoverMore.setVisibility(View.VISIBLE);
        } else {
            MobclickAgent.onEvent(getActivity(), "main_frozen_end");
            countDownProgressView.setVisibility(View.GONE);
            discoverHere.setVisibility(View.GONE);
            discoverMore.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(NotificationEvent event) {
        unreadMessageView.setVisibility(View.VISIBLE);
        // Caps the badge text and shrinks it for two or more characters: 7 shows "7" at 12 sp, 42
        // shows "42" at 10 sp, and 150 shows "99+" at 10 sp.
        String unreadMsgCount = event.getMessageCount() > 99 ? "99+" : String.valueOf(event.getMessageCount());
        if (event.getMessageCount() > 9) {
            unreadMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
        } else {
            unreadMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        }
        unreadMessageView.setText(unreadMsgCount);
    }

    public void onEventMainThread(ClearNotificationEvent event) {
        unreadMessageView.setVisibility(View.GONE);
    }

    private void bindListeners() {
        countDownProgressView.setCountDownListener(() -> onCountDownFinished());

        retryView.setOnClickListener(view -> onRetryClick(view));
        messageImageView.setOnClickListener(view -> onNotificationClick(view));
        mineImageView.setOnClickListener(view -> onMineClick(view));
        addSubject.setOnClickListener(view -> onAddSubjectClick(view));
        discoverView.setOnClickListener(view -> onDiscoverClick(view));

        // Sets the drag distance at which the like indicator reaches full opacity: a quarter of
        // the screen width, e.g. 270 px on a 1080 px screen.
        final int swipeThreshold = SystemUtils.getScreenWidth() / 4;
        cardContainer.setOnCardSwipeListener(new CardContainer.OnCardSwipeListener() {
            @Override
            public void onSwipeProgress(View topCard, float dx, float dy) {
                if (likeAnimator != null) {
                    likeAnimator.cancel();
                    likeAnimator = null;
                }
                // Only rightward drags set the alpha; dx 135 with a threshold of 270 gives 0.5.
                // Leftward drags leave the alpha where it was.
                if (dx >= 0) {
                    likeView.setAlpha(Math.abs(dx) / swipeThreshold);
                }
            }

            @Override
            public void onCardSwiped(View topCard, boolean left) {
                // A prefetch needs all three conditions: fewer than five cards left, no request
                // pending, and more than subjectSlotDuration seconds since the last fetch. With
                // 300 s, a fetch 301 s ago qualifies, while one 299 s ago does not.
                if (cardStackAdapter.getRemainingCount() < 5 && !isLoading &&
                        (System.currentTimeMillis() - Config.getFetchRecommendSubjectsTime()) / 1000 > subjectSlotDuration) {
                    loadSubjects(true);
                }

                // The last card was swiped, so a full-length countdown starts and its start time
                // is persisted, letting a recreated view resume it in onCreateView.
                if (cardStackAdapter.getRemainingCount() == 0) {
                    setFrozenState(true);
                    countDownProgressView.startCountDown(frozenDuration, frozenDuration);

                    Config.markFrozenStart();
                }

                CardItemView currCard = (CardItemView) ((ViewGroup) topCard).getChildAt(0);
                ReadSubjects readSubjects;
                // A left swipe sends the id as the third ReadSubjects argument and a right swipe
                // sends it as the second, matching the ignore and enjoy analytics events. The
                // server's result is not acted on either way.
                if (left) {
                    MobclickAgent.onEvent(getActivity(), "main_ignore_card");
                    readSubjects = new ReadSubjects(UDIDUtils.getUDID(), null, Arrays.asList(currCard.getSubject().getId()));
                } else {
                    MobclickAgent.onEvent(getActivity(), "main_enjoy_card");
                    readSubjects = new ReadSubjects(UDIDUtils.getUDID(), Arrays.asList(currCard.getSubject().getId()), null);
                }
                DataClient.api.markSubjectsRead(readSubjects, new Callback<Void>() {
                    @Override
                    public void success(Void aVoid, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });

                // Fade length scales with the current alpha, so the fading speed stays the same:
                // alpha 1 fades in 200 ms, and alpha 0.5 in 100 ms.
                final long duration = (long) (likeView.getAlpha() * 200);
                likeAnimator = ObjectAnimator.ofPropertyValuesHolder(likeView, PropertyValuesHolder.ofFloat("alpha", 0.0f)).setDuration(duration);
                likeAnimator.setInterpolator(new LinearInterpolator());
                likeAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Runs both on a normal end and after a cancel, so likeAnimator is null
                        // whenever no fade is running.
                        likeAnimator = null;
                    }
                });
                likeAnimator.start();
                SoundHelper.getInstance().playSound(R.raw.swipe);
            }
        });

        cardContainer.setOnTopDisplayListener(view -> collapseMediaOnlyCard(view));
    }

    final void onCountDownFinished() {
        setFrozenState(false);
        // a background load still out would drop its cards on the empty stack
        loadSubjects(false);
    }

    /**
     * Hides the retry view before reloading; a further failure shows it again through the
     * foreground path of loadSubjects.
     */
    final void onRetryClick(View view) {
        SoundHelper.getInstance().playSound(R.raw.click);
        retryView.setVisibility(View.GONE);
        loadSubjects(false);
    }

    final void onNotificationClick(View view) {
        SoundHelper.getInstance().playSound(R.raw.click);
        NotificationActivity.startNotification(getActivity());
    }

    final void onMineClick(View view) {
        SoundHelper.getInstance().playSound(R.raw.click);
        MySubjectListActivity.startMySubjectList(getActivity());
        MobclickAgent.onEvent(getActivity(), "main_enter_mine");
    }

    /**
     * Sending a subject needs a known location; without one, a toast is shown. The send fragment
     * is created on the first click, and later clicks show that same instance again.
     */
    final void onAddSubjectClick(View view) {
        MobclickAgent.onEvent(getActivity(), "main_release_card");
        SoundHelper.getInstance().playSound(R.raw.click_circle);
        if (DoraemonLocationManager.getInstance().getLocation() != null) {
            if (sendSubjectFragment == null) {
                sendSubjectFragment = SendSubjectFragment.newInstance(null);
                getFragmentManager().beginTransaction().add(R.id.container, sendSubjectFragment).commitAllowingStateLoss();
            } else {
                getFragmentManager().beginTransaction().show(sendSubjectFragment).commitAllowingStateLoss();
            }
        } else {
            Toast.makeText(JupiterApplication.getAppContext(), R.string.cant_location, Toast.LENGTH_SHORT).show();
        }
    }

    final void onDiscoverClick(View view) {
        SoundHelper.getInstance().playSound(R.raw.click_discover);
        startActivity(new Intent(getActivity(), DiscoveryActivity.class));
    }

    /**
     * Runs each time a card becomes the top card. A card with media but no text and no topic has
     * its background hidden.
     */
    private static void collapseMediaOnlyCard(View topCard) {
        CardItemView currCard = (CardItemView) ((ViewGroup) topCard).getChildAt(0);
        Subject subject = currCard.getSubject();
        if (TextUtils.isEmpty(subject.getText()) && subject.getTopic() == null && subject.getMedia() != null) {
            currCard.setCardBgVisible(false);
        }
    }
}
