/*
 * Card view that shows one Subject. It draws an SVG card background recolored with the subject
 * color, an optional image, and text sized by its length and shortened to five lines when a topic
 * precedes it. It also shows the location and the comment, view and like counts. While attached to
 * a window it is registered on the default EventBus, and its main-thread handlers update the shown
 * like and comment state when an event names the same subject id. setLikeIcon is static and takes
 * the ImageView as an argument, so it depends on no card state.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.Media;
import com.lorrarex.doraemon.api.model.Subject;
import com.lorrarex.doraemon.event.FavoriteSubjectEvent;
import com.lorrarex.doraemon.event.SendSubjectSuccessEvent;
import com.lorrarex.doraemon.image.DoraemonImageLoader;
import com.lorrarex.doraemon.util.ColorUtils;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;

import de.greenrobot.event.EventBus;

public class CardItemView extends RelativeLayout {
    TopicTextView cardContent;

    ImageView cardImg;

    TextView address;

    TextView comments;

    TextView views;

    TextView likes;

    ImageView like;

    ImageView cardBg;

    private Subject subject;
    private int color;
    /**
     * Shared by every card: the topic branch truncates text beyond this many lines, and the
     * plain-text branch caps display at it.
     */
    static int maxLines = 5;

    public CardItemView(Context context) {
        super(context);
        initView();
    }

    public CardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates card_item_view with this view as the attached parent before injecting, because the
     * fields are looked up among the inflated children.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.card_item_view, this, true);
        ButterKnife.inject(this);
    }

    public void bind(Subject subject, int color) {
        this.subject = subject;
        this.color = color;
        SVG card = null;
        if (subject.getMedia() != null) {
            String url = subject.getMedia().getType() == Media.Type.PIC ? subject.getMedia().getUrl() : subject.getMedia().getThumbnail();
            // Swaps the white in the card SVG for the subject color at alpha 230 when media is
            // present; without media the color is used fully opaque.
            card = new SVGBuilder().readFromResource(getContext().getResources(), R.raw.card).setColorSwap(getContext().getResources().getColor(R.color.white), ColorUtils.withAlpha(color, 230)).build();
            // The image uses the picture url, or the thumbnail for other media types, with
            // default_image as the placeholder.
            DoraemonImageLoader.getInstance().displayPlaceholder(url, cardImg, R.drawable.default_image, 0, 0);
        } else {
            card = new SVGBuilder().readFromResource(getContext().getResources(), R.raw.card).setColorSwap(getContext().getResources().getColor(R.color.white), color).build();
        }
        cardBg.setVisibility(VISIBLE);
        cardBg.setImageDrawable(card.getDrawable());

        // The length counts the topic text too when a topic is present, matching the text that is
        // displayed.
        int length = 0;
        if (subject.getTopic() != null && !TextUtils.isEmpty(subject.getTopic().getText())) {
            length = subject.getText().length() + subject.getTopic().getText().length();
        } else {
            length = subject.getText().length();
        }

        // Longer text gets a smaller font size
        int newSize = 0;
        // Thresholds are inclusive upper bounds. A 45-character text is past 30 and within 50, so
        // it gets 25sp; anything over 80 gets 20sp.
        if (length <= 20) {
            newSize = 30;
        } else if (length <= 30) {
            newSize = 27;
        } else if (length <= 50) {
            newSize = 25;
        } else if (length <= 80) {
            newSize = 24;
        } else {
            newSize = 20;
        }

        cardContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSize);

        if (subject.getTopic() != null && !TextUtils.isEmpty(subject.getTopic().getText())) {
            cardContent.setText(subject.getTopic().getText() + subject.getText());
            // Posted so it runs after the new text and size have been laid out, when getLineCount
            // and getLayout reflect them.
            cardContent.post(new Runnable() {
                @Override
                public void run() {
                    if (cardContent.getLineCount() > maxLines) {
                        // Offset where the fifth line ends in the topic-plus-text string. The
                        // topic length and 5 more characters are then subtracted; for example, an
                        // end of 120 with a 10-character topic keeps subject text 0..105 before
                        // the ellipsis.
                        int end = cardContent.getLayout().getLineVisibleEnd(maxLines - 1);
                        cardContent.setMaxLines(maxLines);
                        String text = subject.getText().substring(0, end - subject.getTopic().getText().length() - 5) + "...";
                        cardContent.bindSubjectWithText(subject, color, text);
                    } else {
                        cardContent.bindSubjectWithText(subject, color, subject.getText());
                    }
                }
            });

        } else if (!TextUtils.isEmpty(subject.getText())) {
            // Plain text is capped by setMaxLines rather than cut by hand.
            cardContent.setMaxLines(maxLines);
            cardContent.setText(subject.getText());
        } else if (subject.getMedia() != null) {
            // With neither topic nor text, the card background is hidden for subjects that have
            // media.
            cardBg.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(subject.getLocationName())) {
            address.setText(subject.getLocationName());
        }
        // Negative counts leave whatever text the view already had.
        if (subject.getCommentCount() >= 0) {
            comments.setText(String.valueOf(subject.getCommentCount()));
        }
        if (subject.getViewCount() >= 0) {
            views.setText(String.valueOf(subject.getViewCount()));
        }
        if (subject.getFavoriteCount() >= 0) {
            likes.setText(String.valueOf(subject.getFavoriteCount()));
        }
        setLikeIcon(like, subject.isMyFavorite(), color);
    }

    public Subject getSubject() {
        return subject;
    }

    /**
     * A favorite recolors the white parts of the like SVG to the foreground ColorUtils picks for
     * the card color; otherwise the SVG keeps its own colors.
     */
    public static void setLikeIcon(ImageView like, boolean isMyFav, int color) {
        SVG svg = null;
        if (isMyFav) {
            int textColor = ColorUtils.getForegroundForBackground(color);
            svg = new SVGBuilder().readFromResource(like.getContext().getResources(), R.raw.like).setColorSwap(like.getContext().getResources().getColor(R.color.white), textColor).build();
            like.setImageDrawable(svg.getDrawable());
        } else {
            svg = new SVGBuilder().readFromResource(like.getContext().getResources(), R.raw.like).build();
            like.setImageDrawable(svg.getDrawable());
        }
    }

    /**
     * Delivered on the main thread by EventBus; only the card whose subject id matches updates its
     * model and like display.
     */
    public void onEventMainThread(FavoriteSubjectEvent event) {
        if (subject.getId() == event.getSubjectId()) {
            subject.setFavoriteCount(event.getFavoriteNum());
            subject.setMyFavorite(event.isFavorite());

            setLikeIcon(like, subject.isMyFavorite(), color);
            if (event.isFavorite()) {
                // The count text follows the icon: the foreground color when favorited, white
                // otherwise.
                likes.setTextColor(ColorUtils.getForegroundForBackground(color));
            } else {
                likes.setTextColor(getResources().getColor(R.color.white));
            }
            likes.setText(String.valueOf(subject.getFavoriteCount()));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so detached cards receive no events;
        // onDetachedFromWindow unregisters to balance this.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each matching event adds one to the local comment count and shows the new value.
     */
    public void onEventMainThread(SendSubjectSuccessEvent event) {
        if (event.getSubjectId() == subject.getId()) {
            subject.setCommentCount(subject.getCommentCount() + 1);
            comments.setText(String.valueOf(subject.getCommentCount()));
        }
    }

    public void setCardBgVisible(boolean visible) {
        if (visible) {
            cardBg.setVisibility(VISIBLE);
        } else {
            cardBg.setVisibility(GONE);
        }
    }
}
