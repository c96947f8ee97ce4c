/*
 * Shows the user's notification messages in a pull-to-refresh list, fetched from the server in
 * pages of 15, and swaps to a separate pull-to-refresh empty page when there are none.
 * onCreateView injects the views, wires the listeners, starts a first refresh and registers for
 * bus events. Every refresh listener, the retry button, the scroll-to-bottom check and
 * NotificationEvent all go through loadMessages. Swipes and delete events remove entries from the
 * shared messages list and tell the server to mark their ids read.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.adapter.NotificationAdapter;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.Message;
import com.lorrarex.doraemon.api.model.request.ReadMessages;
import com.lorrarex.doraemon.customview.gif.GifImageView;
import com.lorrarex.doraemon.event.ClearNotificationEvent;
import com.lorrarex.doraemon.event.DeleteNotificationEvent;
import com.lorrarex.doraemon.event.NotificationEvent;
import com.lorrarex.doraemon.listener.SwipeableRecyclerViewTouchListener;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationFragment extends Fragment {
	/**
	 * Filled by NotificationFragment$$ViewInjector during ButterKnife.inject, so these stay null
	 * until onCreateView has injected them.
	 */
	PullToRefreshRecyclerView pullToRefreshRecyclerView;
	PullToRefreshScrollView nullBgRefreshScrollview;
	View retryView;
	GifImageView loadingView;
	private View rootView;
	private RecyclerView recyclerView;

	/**
	 * isLoading is set at the start of each loadMessages call and cleared in both callbacks;
	 * hasNoMore is recomputed on each successful load.
	 */
	boolean isLoading = false, hasNoMore;
	/**
	 * The adapter is built on this same list, so indexes here match adapter positions, which the
	 * swipe handler relies on.
	 */
	List<Message> messages = new LinkedList<Message>();
	NotificationAdapter adapter;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.notification_fragment, null);
		ButterKnife.inject(this, rootView);
		// Injection must come first because initViews and loadMessages use the injected fields.
		initViews(inflater);
		loadMessages(true);
		EventBus.getDefault().register(this);
		// Because fresh messages are about to load, a pending sticky NotificationEvent is dropped
		// and a ClearNotificationEvent is posted.
		EventBus.getDefault().removeStickyEvent(NotificationEvent.class);
		EventBus.getDefault().post(new ClearNotificationEvent());
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the register in onCreateView, so events stop once the views are gone.
		EventBus.getDefault().unregister(this);
	}

	private void initViews(LayoutInflater inflater) {
		GifImageView gifLoadingHeader = new GifImageView(getActivity());
		gifLoadingHeader.setBackgroundResource(R.drawable.loading_grey);

		pullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ScrollView scrollView = nullBgRefreshScrollview.getRefreshableView();
		View nullPageView = ButterKnife.findById(inflater.inflate(R.layout.null_news_bg, scrollView), R.id.content);
		nullPageView.setTranslationY(-SystemUtils.dpToPx(30.0F));

		// Stretches the short empty page to full height, so the pull gesture works anywhere on
		// screen.
		scrollView.setFillViewport(true);
		pullToRefreshRecyclerView.setHeaderView(gifLoadingHeader);

		nullBgRefreshScrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		nullBgRefreshScrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadMessages(true);
			}
		});
		GifImageView gifLoadingGreyHeader = new GifImageView(getActivity());
		gifLoadingGreyHeader.setImageResource(R.drawable.loading_grey);
		nullBgRefreshScrollview.setHeaderView(gifLoadingGreyHeader);
		// Starts hidden; after this only showEmptyView toggles it against the recycler list.
		nullBgRefreshScrollview.setVisibility(View.GONE);

		pullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
			@Override
			public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				loadMessages(true);
			}
		});

		recyclerView = pullToRefreshRecyclerView.getRefreshableView();
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// Positions arrive highest first, so each removal leaves the remaining positions valid;
		// for [5, 2], index 5 goes before index 2, whereas removing 2 first would shift the item
		// at 5.
		SwipeableRecyclerViewTouchListener swipeTouchListener = new SwipeableRecyclerViewTouchListener(recyclerView, new SwipeableRecyclerViewTouchListener.SwipeListener() {

			@Override
			public boolean canSwipe(int position) {
				return true;
			}

			@Override
			public void onDismissed(RecyclerView recyclerView, int[] reverseSortedPositions) {
				List<Long> deleteMessageIds = new ArrayList<Long>();
				for (int position : reverseSortedPositions) {
					deleteMessageIds.add(messages.remove(position).getId());
					adapter.notifyItemRemoved(position);
				}

				// All removed ids go in one request; both callbacks are empty, so a failure is not
				// retried and the rows stay removed locally.
				ReadMessages deleteRequest = new ReadMessages(deleteMessageIds);
				DataClient.api.markMessagesRead(deleteRequest, new Callback<Void>() {

					@Override
					public void failure(RetrofitError error) {

					}

					@Override
					public void success(Void result, Response response) {

					}
				});
				if (messages.isEmpty()) {
					showEmptyView(true);
				}
			}

			@Override
			public void onSwiped(RecyclerView recyclerView, int[] reverseSortedPositions) {
			}
		});
		recyclerView.addOnItemTouchListener(swipeTouchListener);

		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				// load the next page once scrolling stops with the last item fully at the bottom
				if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.getChildCount() > 0 && layoutManager.getPosition(layoutManager.getChildAt(layoutManager.getChildCount() - 1)) == layoutManager.getItemCount() - 1
						&& recyclerView.getChildAt(recyclerView.getChildCount() - 1).getBottom() == recyclerView.getBottom()) {
					// Pages only when no load is in flight and the previous page was full, which
					// keeps repeated scrolls to the bottom from sending duplicate requests.
					if (!isLoading && !hasNoMore) {
						loadMessages(false);
					}
				}
			}
		});

		retryView.setOnClickListener(v -> onRetryClicked(v));
	}

	private void onRetryClicked(View view) {
		SoundHelper.getInstance().playSound(R.raw.click);
		retryView
				.setVisibility(View.GONE);
		loadMessages(true);
	}

	/**
	 * A refresh requests the newest page and replaces the list on success; otherwise the page
	 * after the last loaded message is appended. The adapter is created on the first call and
	 * set on each new list view.
	 */
	final void loadMessages(boolean isRefresh) {
		isLoading = true;
		if (adapter == null) {
			adapter = new NotificationAdapter(getActivity(), messages);
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(adapter);
		}
		Callback<List<Message>> callback = new Callback<List<Message>>() {
			@Override
			public void failure(RetrofitError error) {
				// The old list stays visible after a failure; the empty page appears only if
				// nothing had been loaded.
				isLoading = false;
				loadingView.setVisibility(View.GONE);
				retryView
						.setVisibility(View.VISIBLE);
				pullToRefreshRecyclerView.onRefreshComplete();
				nullBgRefreshScrollview.onRefreshComplete();
				showEmptyView(messages.isEmpty());
			}

			@Override
			public void success(List<Message> msgs, Response response) {
				isLoading = false;
				loadingView.setVisibility(View.GONE);
				pullToRefreshRecyclerView.onRefreshComplete();
				nullBgRefreshScrollview.onRefreshComplete();
				// Clearing waits for the response, so a failed refresh keeps the old messages.
				if (isRefresh) {
					messages.clear();
				}
				// A page shorter than the requested 15 counts as the last; for example, 7 results
				// stop scroll paging, while 15 leave it open.
				hasNoMore = (msgs.size() < 15);
				if (!msgs.isEmpty()) {
					messages.addAll(msgs);
					adapter.setMessages(messages);
					adapter.notifyDataSetChanged();
				}
				showEmptyView(messages.isEmpty());
			}
		};
		// The cursor is 0 for a refresh or an empty list, otherwise the getTimestamp value of the
		// last loaded message.
		Long lastMessageTimestamp = 0L;
		if (!isRefresh && !messages.isEmpty()) {
			lastMessageTimestamp = messages.get(messages.size() - 1).getTimestamp();
		}
		// Uses the same 15 as the hasNoMore check, so changing only one breaks end-of-list
		// detection.
		DataClient.api.getMessages(UDIDUtils.getUDID(), lastMessageTimestamp, 15, callback);
	}

	public void onEventMainThread(NotificationEvent event) {
		loadMessages(true);
	}

	/**
	 * Marks the one message read on the server, removes it from messages by equality and shows the
	 * empty page if none remain.
	 */
	public void onEventMainThread(DeleteNotificationEvent event) {
		ReadMessages deleteRequest = new ReadMessages(Arrays.asList(event.getMessage().getId()));
		DataClient.api.markMessagesRead(deleteRequest, new Callback<Void>() {

			@Override
			public void failure(RetrofitError error) {

			}

			@Override
			public void success(Void result, Response response) {

			}
		});
		messages.remove(event.getMessage());
		if (messages.isEmpty()) {
			showEmptyView(true);
		}
	}

	/**
	 * Exactly one of the two pull-to-refresh containers is visible at a time.
	 */
	protected void showEmptyView(boolean show) {
		if (show) {
			pullToRefreshRecyclerView.setVisibility(View.GONE);
			nullBgRefreshScrollview.setVisibility(View.VISIBLE);
		} else {
			pullToRefreshRecyclerView.setVisibility(View.VISIBLE);
			nullBgRefreshScrollview.setVisibility(View.GONE);
		}
	}
}
