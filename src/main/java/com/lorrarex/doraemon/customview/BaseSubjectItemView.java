/*
 * Base for views that render a Subject as a tinted background, an optional image and a text block
 * shortened to a line limit. bind stores the subject and color, picks the image address from the
 * media, and chooses between topic-prefixed text, plain text or no text. It then calls refresh so
 * subclasses can update their own parts. Truncation waits for the first pre-draw pass, when the
 * text view has a layout to count lines against.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.Media;
import com.lorrarex.doraemon.api.model.Subject;
import com.lorrarex.doraemon.image.DoraemonImageLoader;
import com.lorrarex.doraemon.util.ColorUtils;
import com.lorrarex.doraemon.util.SystemUtils;
import com.makeramen.roundedimageview.RoundedImageView;

public abstract class BaseSubjectItemView extends RelativeLayout {

    /**
     * Last subject passed to bind; the pre-draw listeners read it, and subclasses can read it in
     * refresh.
     */
    public Subject subject;

    /**
     * Color given to bind, used for the background tint, the plain image fill and the text
     * styling.
     */
    public int color;

    TopicTextView topicContent;

    RoundedImageView topicBg;

    RoundedImageView topicImg;

    /**
     * When true, bind ignores the subject's topic and treats the text as plain.
     */
    private boolean hideTopic;

    /**
     * Line limit for the text block; longer text is cut and ended with an ellipsis.
     */
    int maxLines = 4;

    /**
     * Each constructor calls getContentView during superclass construction, before a subclass's
     * own fields are initialised, so the subclass must return its root view without relying on
     * them; ButterKnife then fills topicContent, topicBg and topicImg from that root.
     */
    public BaseSubjectItemView(Context context) {
        super(context);
        ButterKnife.inject(getContentView());

    }

    public BaseSubjectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ButterKnife.inject(getContentView());
    }

    public BaseSubjectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ButterKnife.inject(getContentView());
    }

    public void setHideTopic(boolean hideTopic) {
        this.hideTopic = hideTopic;
    }

    public void bind(Subject subject, int color) {
        this.subject = subject;
        this.color = color;
        // For a picture the full url is used, for other media types the thumbnail; the image
        // branch runs only when that chosen address is non-empty.
        if (subject.getMedia() != null && !TextUtils.isEmpty(subject.getMedia().getType() == Media.Type.PIC ? subject.getMedia().getUrl() : subject.getMedia().getThumbnail())) {
            topicBg.setVisibility(VISIBLE);
            topicImg.setVisibility(VISIBLE);
            String url = subject.getMedia().getType() == Media.Type.PIC ? subject.getMedia().getUrl() : subject.getMedia().getThumbnail();
            final GradientDrawable drawable = new GradientDrawable();
            // The background uses the subject color at alpha 230 out of 255, so it is nearly
            // opaque.
            drawable.setColor(ColorUtils.withAlpha(color, 230));
            drawable.setShape(GradientDrawable.RECTANGLE);
            topicBg.setImageDrawable(drawable);
            // Loads the chosen address into topicImg with subject_item_default as the placeholder,
            // passing the screen width and height.
            DoraemonImageLoader.getInstance().displayPlaceholder(url, topicImg, R.drawable.subject_item_default,
                    SystemUtils.getScreenWidth(), SystemUtils.getScreenHeight());

        } else {
            final GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            drawable.setShape(GradientDrawable.RECTANGLE);
            // With no usable image address, topicImg has its tag cleared and is filled with the
            // solid subject color instead.
            topicImg.setTag(null);
            topicImg.setImageDrawable(drawable);
        }

        if (!hideTopic && subject.getTopic() != null && !TextUtils.isEmpty(subject.getTopic().getText())) {
            topicContent.setVisibility(VISIBLE);
            // The topic text is prefixed directly to the subject text, so the line count measured
            // below covers both.
            topicContent.setText(subject.getTopic().getText() + subject.getText());
            // Truncate to maxLines once the text has been laid out
            topicContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                // Ensures the truncation runs at most once, together with removing the listener.
                private boolean firstDraw = true;

                @Override
                public boolean onPreDraw() {
                    if (firstDraw) {
                        // getLineVisibleEnd(maxLines - 1) gives the offset in the combined string
                        // where the last allowed line ends. Subtracting the topic length maps that
                        // offset into the subject text, and 3 more characters leave room for the
                        // ellipsis; for example, a 6-character topic with an end of 90 keeps
                        // subject text 0..81 plus "...".
                        if (topicContent.getLineCount() > maxLines) {
                            int end = topicContent.getLayout().getLineVisibleEnd(maxLines - 1);
                            topicContent.setMaxLines(maxLines);
                            String text = subject.getText().substring(0, end - subject.getTopic().getText().length() - 3) + "...";
                            topicContent.bindSubjectWithText(subject, color, text);
                        } else {
                            topicContent.bindSubjectWithText(subject, color, subject.getText());
                        }
                        firstDraw = false;
                        topicContent.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    // Returning true lets this frame draw as usual.
                    return true;
                }
            });
        } else if (!TextUtils.isEmpty(subject.getText())) {
            topicContent.setVisibility(VISIBLE);
            topicContent.setText(subject.getText());

            topicContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                private boolean firstDraw = true;

                @Override
                public boolean onPreDraw() {
                    if (firstDraw) {
                        if (topicContent.getLineCount() > maxLines) {
                            int end = topicContent.getLayout().getLineVisibleEnd(maxLines - 1);
                            topicContent.setMaxLines(maxLines);
                            // There is no topic here, so only the 3 ellipsis characters are
                            // subtracted from the visible end.
                            String text = subject.getText().substring(0, end - 3) + "...";
                            topicContent.bindSubjectText(subject, text, color);
                        } else {
                            topicContent.bindSubjectText(subject, subject.getText(), color);
                        }
                        firstDraw = false;
                        topicContent.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        } else if (subject.getMedia() == null || !TextUtils.isEmpty(subject.getMedia().getUrl()) ||
                !TextUtils.isEmpty(subject.getMedia().getThumbnail())) {
            // Reached only when there is no text: the content and background are hidden when there
            // is no media, or when the media has a url or thumbnail.
            topicContent.setVisibility(GONE);
            topicBg.setVisibility(GONE);
        }


        // Runs last so subclasses see the new subject and color; the text truncation may still
        // happen later, on pre-draw.
        refresh();
    }

    protected abstract View getContentView();

    protected abstract void refresh();
}
