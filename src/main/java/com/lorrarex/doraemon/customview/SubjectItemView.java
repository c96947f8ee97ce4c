/*
 * Shows a subject's comment, view and favorite counts with a like icon, and keeps them current
 * while the view is attached to a window by listening on the default EventBus. onAttachedToWindow
 * registers and onDetachedFromWindow unregisters, so the two event handlers only run in between.
 * Both handlers run on the main thread and act only when the event's subject id equals the
 * inherited subject's id.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.event.FavoriteSubjectEvent;
import com.lorrarex.doraemon.event.SendSubjectSuccessEvent;
import com.lorrarex.doraemon.util.ColorUtils;

import de.greenrobot.event.EventBus;

public class SubjectItemView extends BaseSubjectItemView {
    @InjectView(R.id.comments)
    TextView commentsText;
    @InjectView(R.id.likes)
    TextView likesText;
    @InjectView(R.id.views)
    TextView viewsText;
    @InjectView(R.id.like)
    ImageView likeImage;

    public SubjectItemView(Context context) {
        super(context);
    }

    public SubjectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubjectItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override protected View getContentView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children are added to this view and the returned
        // View is this view itself.
        return inflater.inflate(R.layout.subject_item_view, this, true);
    }

    @Override protected void refresh() {
        // Negative counts are skipped, leaving whatever text the field already shows; a comment
        // count of -1 leaves the comments text unchanged.
        if (subject.getCommentCount() >= 0) {
            commentsText.setText(String.valueOf(subject.getCommentCount()));
        }
        if (subject.getViewCount() >= 0) {
            viewsText.setText(String.valueOf(subject.getViewCount()));
        }
        if (subject.getFavoriteCount() >= 0) {
            likesText.setText(String.valueOf(subject.getFavoriteCount()));
        }
        showLikeState();
    }

    private void showLikeState() {
        // A favorited subject gets a likes color computed by ColorUtils from the inherited color;
        // otherwise the likes text is plain white.
        CardItemView.setLikeIcon(likeImage, subject.isMyFavorite(), color);
        if (subject.isMyFavorite()) {
            likesText.setTextColor(ColorUtils.getForegroundForBackground(color));
        } else {
            likesText.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so a detached view gets no events
        // and is not kept referenced by the bus.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(FavoriteSubjectEvent event) {
        // The event carries the new favorite count and flag, which overwrite the local model
        // before the icon and count are redrawn; unlike refresh, there is no check for a negative
        // count here.
        if (subject.getId() == event.getSubjectId()) {
            subject.setFavoriteCount(event.getFavoriteNum());
            subject.setMyFavorite(event.isFavorite());
            showLikeState();
            likesText.setText(String.valueOf(subject.getFavoriteCount()));
        }
    }

    public void onEventMainThread(SendSubjectSuccessEvent event) {
        if (event.getSubjectId() == subject.getId()) {
            // Each success event adds one locally, so a count of 4 becomes 5 without reloading the
            // subject.
            subject.setCommentCount(subject.getCommentCount() + 1);
            commentsText.setText(String.valueOf(subject.getCommentCount()));
        }
    }
}
