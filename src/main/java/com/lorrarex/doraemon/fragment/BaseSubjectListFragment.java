/*
 * Shows a horizontally scrolling, paged list of subjects; subclasses supply the adapter and the
 * network request. loadSubjects raises the loading flag and calls requestSubjects with a callback
 * from createCallback. On success that callback clears the list or appends to it, updates
 * endReached and clears loading; on failure it shows the retry view if the list is empty. The
 * scroll listener asks for the next page when scrolling stops at the end, while creation, retry
 * and pull-to-refresh reload the first page. EventBus events toggle the bell and remove deleted
 * subjects from the shared list.
 */
package com.lorrarex.doraemon.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.adapter.BaseSubjectListAdapter;
import com.lorrarex.doraemon.api.model.Subject;
import com.lorrarex.doraemon.customview.BellNotificationButtonFloat;
import com.lorrarex.doraemon.customview.PullToRefreshHorizontalRecyclerView;
import com.lorrarex.doraemon.customview.ripple.ButtonFloat;
import com.lorrarex.doraemon.event.ClearNotificationEvent;
import com.lorrarex.doraemon.event.DeleteSubjectEvent;
import com.lorrarex.doraemon.event.NotificationEvent;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.SystemUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base Fragment of List of Subjects.
 */

public abstract class BaseSubjectListFragment extends Fragment {
    /**
     * Package-visible so the view injector in this package can assign them; they are null until
     * ButterKnife.inject runs in onCreateView.
     */
    PullToRefreshHorizontalRecyclerView pullToRefreshRecyclerView;
    PullToRefreshScrollView nullBgRefreshScrollview;
    View subjectTopLayout;
    BellNotificationButtonFloat bellNotificationView;
    View settingView;
    View initLoadingView;
    View retryView;
    ButtonFloat addSubjectButton;

    /**
     * Set in onCreateView from the pull-to-refresh wrapper; the success callback attaches the
     * adapter to it on the first successful load.
     */
    public RecyclerView recyclerView;
    protected View rootView;
    protected View nullBgContent;
    protected BaseSubjectListAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Page size used both in the request and in the endReached test; a subclass may change it
     * before calling super.onCreateView.
     */
    protected int pageSize = 15;
    /**
     * Set when a page comes back shorter than pageSize; while true, the scroll listener stops
     * asking for more pages.
     */
    protected boolean endReached;
    /**
     * Raised in loadSubjects and cleared only by the callback, so a second page request cannot
     * start while one is in flight.
     */
    protected boolean loading = false;
    /**
     * One list instance for the fragment's lifetime; the callbacks clear it or append to it, and
     * it is handed to the adapter. It lives on the fragment, so it outlives a destroyed view.
     */
    protected List<Subject> subjects = new LinkedList<>();
    
    /**
     * Target state of the add button, compared before starting a new animation so that repeated
     * calls with the same value do nothing.
     */
    private boolean buttonShown;
    /**
     * Last animator started; null until the first call to animateAddButton.
     */
    private Animator buttonAnimator;

    /**
     * Called in onCreateView after views are injected and before the first load, so subclass state
     * the adapter needs must be set before super.onCreateView.
     */
    protected abstract BaseSubjectListAdapter createAdapter();

    /**
     * Implementations must pass the callback to their request; shouldRefresh true means the first
     * page, which replaces the current list.
     */
    public abstract void requestSubjects(boolean shouldRefresh, Callback<List<Subject>> callback);

    /**
     * Injection runs first because every later step touches the injected views. The method ends by
     * starting a first-page load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.subject_list, null);
        ButterKnife.inject(this, rootView);
        // Sticky registration delivers the last posted sticky event at once, so the bell can
        // reflect a notification posted before this view existed.
        EventBus.getDefault().registerSticky(this);
        adapter = createAdapter();
        // Hands the adapter the current list before any load; the adapter is not attached to
        // recyclerView until the first success.
        adapter.setSubjects(subjects, false);

        /* Disable pull-to-refresh for the recycler view. */
        pullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);

        /* Set up the pull-to-refresh scroll view holding the empty-list background. */
        ScrollView scrollView = nullBgRefreshScrollview.getRefreshableView();
        View nullBg = inflater.inflate(R.layout.null_news_bg, null);
        scrollView.addView(nullBg);
        scrollView.setFillViewport(true);
        nullBgContent = scrollView.findViewById(R.id.null_bg_content);
        nullBgRefreshScrollview.setMode(PullToRefreshBase.Mode.DISABLED);

        nullBgRefreshScrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadSubjects(true, createCallback(true));
            }
        });

        pullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadSubjects(true, createCallback(true));
            }
        });

        recyclerView = pullToRefreshRecyclerView.getRefreshableView();
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // onScrolled only forwards to the onListScrolled hook; paging is decided when the scroll
        // state changes.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Stays NO_POSITION when there are no children, so the end-of-list condition below fails.
                int lastVisibleItemPosition = RecyclerView.NO_POSITION;
                if (layoutManager.getChildCount() > 0) {
                    lastVisibleItemPosition = layoutManager.getPosition(layoutManager.getChildAt(layoutManager.getChildCount() - 1));
                }
                /* Load the next page once scrolling stops at the last item. */
                if (!endReached && !loading && newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.getChildCount() > 0 && lastVisibleItemPosition == layoutManager.getItemCount() - 1
                        && recyclerView.getChildAt(recyclerView.getChildCount() - 1).getBottom() == recyclerView.getBottom()) {
                    // Passing false makes the callback append this page instead of clearing the
                    // list.
                    loadSubjects(false, createCallback(false));
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                BaseSubjectListFragment.this.onListScrolled(recyclerView, dx, dy);
            }
        });

        // Starts hidden; nullBgContent remains available to subclasses.
        nullBgRefreshScrollview.setVisibility(View.GONE);

        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClick(v);
            }
        });

        /* If the add button's bottom margin doesn't fit, use half of the remaining space instead. */
        int usableHeight = SystemUtils.getUsableScreenHeight() -
                BaseSubjectListAdapter.tallItemHeight -
                getResources().getDimensionPixelSize(R.dimen.subject_list_top_layout_height);
        // Example: with usableHeight 400 and a 100-pixel button, spaceAvail is 300; if the
        // configured margin is 200, then 150 < 200 and the bottom margin becomes 150.
        int spaceAvail = usableHeight - getResources().getDimensionPixelOffset(R.dimen.circle_button_size);
        int margin = getResources().getDimensionPixelOffset(R.dimen.circle_button_bottom_margin);
        if (spaceAvail / 2 < margin) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addSubjectButton.getLayoutParams();
            params.setMargins(0, 0, 0, spaceAvail / 2);
        }

        // Shows the spinner only for an empty list, so a view recreated over subjects that are
        // already loaded shows no spinner.
        if (subjects.isEmpty()) {
            initLoadingView.setVisibility(View.VISIBLE);
        }
        // Every view creation reloads the first page, which replaces any retained subjects once
        // the load succeeds.
        loadSubjects(true, createCallback(true));
        return rootView;
    }

    /**
     * Swaps the retry view for the loading view, then restarts from the first page.
     */
    private void onRetryClick(View view) {
        SoundHelper.getInstance().playSound(R.raw.click);
        retryView.setVisibility(View.GONE);
        initLoadingView.setVisibility(View.VISIBLE);
        loadSubjects(true, createCallback(true));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so events stop reaching views that were
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The flag is raised before the request, so the scroll listener cannot start a duplicate load;
     * only the callback lowers it.
     */
    public void loadSubjects(boolean shouldRefresh, Callback<List<Subject>> callback) {
        loading = true;
        requestSubjects(shouldRefresh, callback);
    }

    /**
     * Hook called on every scroll delta; empty here, for subclasses to override.
     */
    protected void onListScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    /**
     * Any notification event shows the bell, whatever its count.
     */
    public void onEventMainThread(NotificationEvent event) {
        bellNotificationView.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(ClearNotificationEvent event) {
        bellNotificationView.setVisibility(View.GONE);
    }

    /**
     * Removes at most the first subject with a matching id; if no id matches, nothing changes.
     */
    public void onEventMainThread(DeleteSubjectEvent event) {
        for (Subject subject : subjects) {
            if (event.getSubjectId() == subject.getId()) {
                // Returning right after the removal ends the for-each loop before it iterates the
                // changed list again.
                boolean removed = subjects.remove(subject);
                if (removed) {
                    adapter.setSubjects(subjects, true);
                    adapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }

    /**
     * Each call builds a new callback; shouldRefresh is fixed into it, so a late reply still knows
     * whether it belonged to a refresh or to an append.
     */
    public Callback<List<Subject>> createCallback(final boolean shouldRefresh) {
        return new Callback<List<Subject>>() {
            private boolean firstPage = shouldRefresh;

            @Override
            public void success(List<Subject> subjectsInThisPage, Response response) {
                initLoadingView.setVisibility(View.GONE);
                // With pageSize 15, a page of 10 sets endReached; a full page of 15 leaves it
                // false, so one more request may follow and may return 0 items.
                endReached = subjectsInThisPage.size() < pageSize;
                pullToRefreshRecyclerView.onRefreshComplete();
                nullBgRefreshScrollview.onRefreshComplete();
                loading = false;
                if (firstPage) {
                    /* Subject refreshed. */
                    subjects.clear();
                }
                subjects.addAll(subjectsInThisPage);
                adapter.setHasError(false);
                adapter.setSubjects(subjects, endReached);

                // The adapter is attached only on the first success; later successes reuse the
                // attached adapter.
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The retry view appears only when nothing is loaded yet; otherwise the loaded
                // subjects stay visible and the adapter is marked as errored.
                if (subjects.isEmpty()) {
                    retryView.setVisibility(View.VISIBLE);
                }
                initLoadingView.setVisibility(View.GONE);
                loading = false;
                adapter.setHasError(true);
                // Passes true in the same slot where success passes endReached.
                adapter.setSubjects(subjects, true);
                adapter.notifyDataSetChanged();
                pullToRefreshRecyclerView.onRefreshComplete();
                nullBgRefreshScrollview.onRefreshComplete();
            }
        };
    }

    /**
     * Slides and spins the add button in from the left or out to the left over 300 ms. The first
     * call always animates, and later calls for the state already set return early.
     */
    protected void animateAddButton(boolean show) {
        if (show) {
            // When a different state is requested, the running animator is cancelled so that two
            // animators never drive the button at once.
            if (buttonAnimator != null) {
                if (buttonShown) {
                    return;
                }
                buttonAnimator.cancel();
            }
            buttonShown = true;
            addSubjectButton.setVisibility(View.VISIBLE);
            // Rotates 0 to 720 degrees while moving from one screen width to the left into place,
            // slowing down as it arrives.
            buttonAnimator = ObjectAnimator.ofPropertyValuesHolder(addSubjectButton,
                    PropertyValuesHolder.ofFloat("rotation", 0, 720),
                    PropertyValuesHolder.ofFloat("translationX", -SystemUtils.getScreenWidth(), 0))
                    .setDuration(300);
            buttonAnimator.setInterpolator(new DecelerateInterpolator());
            buttonAnimator.start();
        } else {
            if (buttonAnimator != null) {
                if (!buttonShown) {
                    return;
                }
                buttonAnimator.cancel();
            }
            buttonShown = false;
            // Rotates 540 back to 0 while moving one screen width to the left, speeding up.
            // Visibility is left unchanged, so the button ends up off-screen but still VISIBLE.
            buttonAnimator = ObjectAnimator.ofPropertyValuesHolder(addSubjectButton,
                    PropertyValuesHolder.ofFloat("rotation", 540, 0),
                    PropertyValuesHolder.ofFloat("translationX", 0, -SystemUtils.getScreenWidth()))
                    .setDuration(300);
            buttonAnimator.setInterpolator(new AccelerateInterpolator());
            buttonAnimator.start();
        }
    }
}
