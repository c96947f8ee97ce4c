/*
 * Feeds a ListView one subject card followed by its comments, building rows in getView from two
 * recycled layouts. Position 0 always shows the Subject through SubjectViewHolder; every later
 * position shows comments.get(position - headerCount) through CommentViewHolder. The comment list
 * and the two view-history flags are shared state that updateComments replaces before asking the
 * list to redraw. Clicks on the like area toggle favorites through DataClient and post events on
 * the default EventBus, and the more button opens a MenuFragment in the current activity.
 */
package com.lorrarex.doraemon.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.JupiterApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.Comment;
import com.lorrarex.doraemon.api.model.Subject;
import com.lorrarex.doraemon.api.model.request.FavoriteSubject;
import com.lorrarex.doraemon.customview.CardItemView;
import com.lorrarex.doraemon.customview.CommentItemView;
import com.lorrarex.doraemon.customview.TopicTextView;
import com.lorrarex.doraemon.customview.gif.GifImageView;
import com.lorrarex.doraemon.event.FavoriteSubjectEvent;
import com.lorrarex.doraemon.event.LoadCommentsEvent;
import com.lorrarex.doraemon.fragment.MenuFragment;
import com.lorrarex.doraemon.util.ColorUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.UDIDUtils;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SubjectDetailAdapter extends BaseAdapter {

    private Subject subject;
    private List<Comment> comments;
    private int backgroundColor;
    private LayoutInflater inflater;
    /**
     * Rows before the first comment; getCount adds it and comment rows subtract it to index
     * comments.
     */
    private int headerCount = 1;
    /**
     * Both flags feed setViewHistoryState on each card bind; with these starting values that call
     * changes nothing, so the card keeps the layout's own history visibility.
     */
    private boolean hasViewHistory = false;
    private boolean canLoadHistory = true;

    /**
     * A null comment list becomes an empty immutable list, so getCount and comment lookups work
     * with only the card row.
     */
    public SubjectDetailAdapter(Context context, Subject subject, List<Comment> comments, int backgroundColor) {
        this.subject = subject;
        this.backgroundColor = backgroundColor;
        if (comments == null) {
            this.comments = Collections.emptyList();
        } else {
            this.comments = comments;
        }
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list and both flags together; notifyDataSetChanged makes the ListView call
     * getView again, which rebinds the card with the new history state.
     */
    public void updateComments(List<Comment> comments, boolean hasViewHistory, boolean canLoadHistory) {
        this.comments = comments;
        this.hasViewHistory = hasViewHistory;
        this.canLoadHistory = canLoadHistory;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One card row plus one row per comment, e.g. 3 comments give 4 rows.
        return comments.size() + headerCount;
    }

    /**
     * Rows carry no item object or stable id; getView reads subject and comments directly.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                View itemView;
                SubjectViewHolder holder;
                // A convertView without a tag is inflated afresh; otherwise its SubjectViewHolder
                // is reused and rebound.
                if (convertView != null && convertView.getTag() != null) {
                    itemView = convertView;
                    holder = (SubjectViewHolder) itemView.getTag();
                } else {
                    itemView = inflater.inflate(R.layout.card_detail_item_view, null);
                    holder = new SubjectViewHolder(itemView);
                    itemView.setTag(holder);
                }
                holder.bind(subject, backgroundColor);
                holder.setViewHistoryState(hasViewHistory, canLoadHistory);
                // Same background choice as bind makes: a gradient when the subject has media, a
                // flat color otherwise.
                if (subject.getMedia() != null) {
                    holder.cardBg.setBackgroundDrawable(createBackground(backgroundColor));
                } else {
                    holder.cardBg.setBackgroundColor(backgroundColor);
                }
                // Set on every bind; showMenu reads this adapter's current subject field.
                holder.more.setOnClickListener(this::showMenu);
                // Content minimum height is screen height less a 150dp header, a 120dp bottom and
                // the status bar, capped at getCardMaxHeight, then less another 100dp. E.g. at 3px
                // per dp on a 1920px screen with a 75px status bar: 1920 - 450 - 360 - 75 = 1035;
                // with a max of 900 it becomes 900, and the content gets 900 - 300 = 600.
                int headerHeight = SystemUtils.dpToPx(150);
                int cardBottom = SystemUtils.dpToPx(120);
                int cardMinHeight = SystemUtils.getScreenHeight() - headerHeight - cardBottom - SystemUtils.getStatusBarHeight();
                int cardMaxHeight = SystemUtils.getCardMaxHeight();
                if (cardMinHeight > cardMaxHeight) {
                    cardMinHeight = cardMaxHeight;
                }
                // No minimum is set when the room is 100dp or less, which would leave zero or a
                // negative height.
                if (cardMinHeight > SystemUtils.dpToPx(100)) {
                    holder.cardContent.setMinimumHeight(cardMinHeight - SystemUtils.dpToPx(100));
                }
                return itemView;
            case 1:
                // Comment rows inflate only when nothing is recycled; tag and background are set
                // once here, since recycled type-1 views always came from this branch.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.comment_view, null);
                    convertView.setTag(new CommentViewHolder(convertView));
                    convertView.setBackgroundColor(backgroundColor);
                }

                CommentViewHolder commentViewHolder = (CommentViewHolder) convertView.getTag();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) commentViewHolder.commentItemView.getLayoutParams();
                // Each side clears the opposite ALIGN_PARENT rule first, because a recycled row
                // may still carry the rule from a comment on the other side and RelativeLayout
                // would otherwise apply both.
                if (comments.get((position - headerCount)).isMine()) {
                    // 自己的评论在右边
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.rightMargin = SystemUtils.dpToPx(11);
                } else {
                    // 别人的评论在左边
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.leftMargin = SystemUtils.dpToPx(11);
                }
                commentViewHolder.commentItemView.setLayoutParams(layoutParams);
                commentViewHolder.commentItemView.bindComment(comments.get((position - headerCount)), backgroundColor);
                // Leaves the switch to return the bound comment convertView.
                break;
        }
        return convertView;
    }

    final void showMenu(View v) {
        SoundHelper.getInstance().playSound(R.raw.click);
        // menu type: 1 for own subjects, 2 for others
        int menuType = subject.isMine() ? 1 : 2;
        // The menu is added over R.id.container of whichever activity JupiterApplication reports
        // as current. addToBackStack lets Back remove it. commitAllowingStateLoss commits even
        // after that activity saved its state, though the transaction is then not part of the
        // saved state.
        Activity currentActivity = JupiterApplication.getCurrentActivity();
        currentActivity.getFragmentManager()
                .beginTransaction()
                .add(R.id.container, MenuFragment.newInstance(
                                menuType,
                                subject,
                                backgroundColor
                        )
                )
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the values getItemViewType returns, 0 for the card and 1 for comments, so
        // ListView keeps a separate recycle pool per layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports disabled, so ListView does not treat rows as clickable items; clicks
        // come only from listeners inside them.
        return false;
    }

    /**
     * Holds the card's views, filled by ButterKnife.inject through the matching view injector;
     * built once per inflated card and kept in that view's tag.
     */
    static class SubjectViewHolder {
        RelativeLayout cardBg;
        TextView address;
        TextView comments;
        TextView views;
        TextView likes;
        ImageView like;
        View likeArea;
        TopicTextView cardContent;
        RelativeLayout viewHistoryContainer;
        GifImageView loadingView;
        TextView viewHistory;
        ImageView strokeView;
        ImageView more;

        public SubjectViewHolder(View view) {
            ButterKnife.inject(this, view);
            // The history link handler is set once here, unlike the like and more listeners, which
            // are reset on every bind.
            this.viewHistory.setOnClickListener(this::loadViewHistory);
        }

        /**
         * Swaps the link for the loading GIF and posts a LoadCommentsEvent; the link returns only
         * when setViewHistoryState next sees both flags true.
         */
        final void loadViewHistory(View v) {
            SoundHelper.getInstance().playSound(R.raw.click);
            viewHistory.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new LoadCommentsEvent());
        }

        public void bind(Subject subject, int backgroundColor) {
            if (subject.getMedia() != null) {
                cardBg.setBackgroundDrawable(createBackground(backgroundColor));
            } else {
                cardBg.setBackgroundColor(backgroundColor);
            }
            // Topic subjects go to TopicTextView.bindSubject, plain text is shown directly, and
            // with neither the content view is hidden.
            if (subject.getTopic() != null) {
                cardContent.bindSubject(subject, backgroundColor);
            } else if (!TextUtils.isEmpty(subject.getText())) {
                cardContent.setText(subject.getText());
                cardContent.setVisibility(View.VISIBLE);
            } else {
                cardContent.setVisibility(View.GONE);
            }
            // With an empty location name the address text is left as it was.
            if (!TextUtils.isEmpty(subject.getLocationName())) {
                address.setText(subject.getLocationName());
            }
            comments.setText(String.valueOf(subject.getCommentCount()));
            bindCounts(subject, backgroundColor);
            // The lambda captures this subject and color, so a click toggles the subject from the
            // latest bind.
            likeArea.setOnClickListener(v -> onFavoriteClick(subject, backgroundColor, v));
            viewHistoryContainer.setBackgroundColor(backgroundColor);
            // The stroke uses the card color at alpha 0xdf out of 0xff.
            this.strokeView.setBackgroundColor(ColorUtils.withAlpha(backgroundColor, 0xdf));
        }

        /**
         * Updates the subject before any response arrives: flips isMyFavorite, adjusts the count,
         * redraws the counts and posts a FavoriteSubjectEvent with the id, new state and count.
         * The request callbacks do nothing, so the outcome does not touch local state.
         */
        final void onFavoriteClick(Subject subject, int backgroundColor, View v) {
            SoundHelper.getInstance().playSound(R.raw.click);
            subject.setMyFavorite(!subject.isMyFavorite());
            if (subject.isMyFavorite()) {
                subject.setFavoriteCount(subject.getFavoriteCount() + 1);
                // 执行点赞请求
                DataClient.api.updateFavoriteSubject(new FavoriteSubject(subject.getId()), new Callback<Void>() {
                    @Override
                    public void success(Void v, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            } else {
                // Clamped at zero: unliking at a count of 0 gives max(0, -1) = 0.
                subject.setFavoriteCount(Math.max(0, subject.getFavoriteCount() - 1));
                // 取消点赞
                DataClient.api.deleteFavoriteSubject(
                        UDIDUtils.getUDID(),
                        subject.getId(),
                        new Callback<Void>() {
                            @Override
                            public void success(Void v, Response response) {
                            }

                            @Override
                            public void failure(RetrofitError error) {
                            }
                        }
                );
            }
            bindCounts(subject, backgroundColor);
            EventBus.getDefault().post(new FavoriteSubjectEvent(
                    subject.getId(),
                    subject.isMyFavorite(),
                    subject.getFavoriteCount()
            ));
        }

        /**
         * If both flags are true, the container and link are shown and the loader is hidden. If
         * canLoadHistory is true but there is no history, nothing changes. If canLoadHistory is
         * false, the loader and container are hidden.
         */
        public void setViewHistoryState(boolean hasViewHistory, boolean canLoadHistory) {
            if (canLoadHistory) {
                if (hasViewHistory) {
                    viewHistoryContainer.setVisibility(View.VISIBLE);
                    viewHistory.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                }
            } else {
                loadingView.setVisibility(View.GONE);
                viewHistoryContainer.setVisibility(View.GONE);
            }
        }

        /**
         * A liked subject's count uses ColorUtils' foreground for the card color, others plain
         * white; CardItemView.setLikeIcon sets the icon for the same state.
         */
        private void bindCounts(Subject subject, int backgroundColor) {
            views.setText(String.valueOf(subject.getViewCount()));
            likes.setText(String.valueOf(subject.getFavoriteCount()));
            if (subject.isMyFavorite()) {
                likes.setTextColor(ColorUtils.getForegroundForBackground(backgroundColor));
            } else {
                likes.setTextColor(likes.getContext().getResources().getColor(R.color.white));
            }
            CardItemView.setLikeIcon(like, subject.isMyFavorite(), backgroundColor);
        }
    }

    /**
     * Holds the single custom view of a comment row, injected by ButterKnife.
     */
    static class CommentViewHolder {

        CommentItemView commentItemView;

        public CommentViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Top-to-bottom gradient from the color at alpha 0 to the full color, so the card is
     * transparent at the top and reaches full color at the bottom.
     */
    private static Drawable createBackground(int color) {
        int endColor = ColorUtils.withAlpha(color, 0);
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{endColor, color});
        drawable.setShape(GradientDrawable.RECTANGLE);
        return drawable;
    }
}
