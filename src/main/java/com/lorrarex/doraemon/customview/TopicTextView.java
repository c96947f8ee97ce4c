/*
 * Renders a subject as "#topic text" with two clickable spans: the topic part opens the topic's
 * subject list and the text part opens the subject detail screen. Each click plays a sound, then
 * logs an analytics event picked by the exact class of the hosting context. bindSubject passes the
 * subject's own text to bindSubjectWithText, while bindSubjectText shows only the given text with
 * no topic. Every binding sets LinkMovementMethod so the spans receive touches.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.CitySubjectListActivity;
import com.lorrarex.doraemon.activity.MySubjectListActivity;
import com.lorrarex.doraemon.activity.NearbySubjectListActivity;
import com.lorrarex.doraemon.activity.RecentSubjectListActivity;
import com.lorrarex.doraemon.activity.SubjectDetailActivity;
import com.lorrarex.doraemon.activity.TopicSubjectListActivity;
import com.lorrarex.doraemon.api.model.Subject;
import com.lorrarex.doraemon.util.ColorUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.umeng.analytics.MobclickAgent;

public class TopicTextView extends TextTextView {
    public TopicTextView(Context context) {
        super(context);
    }

    public TopicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bindSubject(final Subject subject, final int color) {
        bindSubjectWithText(subject, color, subject.getText());
    }

    public void bindSubjectWithText(final Subject subject, final int color, CharSequence text) {
        // With topic "cats" and text "hi" this builds "#cats hi"; with empty or null text it is
        // just "#cats".
        String content = "#" + subject.getTopic().getText();
        if (!TextUtils.isEmpty(text)) {
            content += " " + text;
        }
        // Replacing each newline with a carriage return swaps one character for one, so the span
        // offsets computed from the original lengths stay aligned.
        SpannableStringBuilder sb = new SpannableStringBuilder(content.replaceAll("\n", "\r"));
        // Covers the '#' plus the topic: "#cats" gives topicEnd 5.
        int topicEnd = subject.getTopic().getText().length() + 1;
        ClickableSpan topicSpan = new ClickableSpan() {
            @Override public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                // The topic gets a foreground color that ColorUtils derives from the given
                // background color, with no underline.
                ds.setColor(ColorUtils.getForegroundForBackground(color));
            }

            @Override
            public void onClick(View widget) {
                SoundHelper.getInstance().playSound(R.raw.click);
                // The check uses exact class equality, so subclasses of these activities and any
                // other context log nothing but still navigate.
                if (getContext().getClass() == CitySubjectListActivity.class) {
                    MobclickAgent.onEvent(getContext(), "city_pressed_topic");
                } else if (getContext().getClass() == MySubjectListActivity.class) {
                    MobclickAgent.onEvent(getContext(), "mine_pressed_topic");
                } else if (getContext().getClass() == SubjectDetailActivity.class) {
                    MobclickAgent.onEvent(getContext(), "card_pressed_topic");
                }
                TopicSubjectListActivity.start(getContext(), subject.getTopic());
            }
        };
        sb.setSpan(topicSpan, 0, topicEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without text there is no second span, and only the topic is clickable.
        if(!TextUtils.isEmpty(text)) {
            ClickableSpan textSpan = new ClickableSpan() {
                @Override public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.white));
                }

                @Override
                public void onClick(View widget) {
                    SoundHelper.getInstance().playSound(R.raw.click);
                    if (getContext().getClass() == CitySubjectListActivity.class) {
                        MobclickAgent.onEvent(getContext(), "city_browse_card");
                    } else if (getContext().getClass() == MySubjectListActivity.class) {
                        MobclickAgent.onEvent(getContext(), "mine_browse_card");
                    } else if (getContext().getClass() == RecentSubjectListActivity.class) {
                        MobclickAgent.onEvent(getContext(), "click_recent_subject");
                    } else if (getContext().getClass() == NearbySubjectListActivity.class) {
                        MobclickAgent.onEvent(getContext(), "click_nearby_subject");
                    }
                    SubjectDetailActivity.startSubjectDetail(getContext(), subject, color);
                }
            };
            // Text starts after the "#topic" part and the separating space
            int textStart = subject.getTopic().getText().length() + 1 + 1;
            // For "#cats hi": textStart is 4+1+1 = 6 and textEnd is 6+2 = 8, the full content
            // length.
            int textEnd = subject.getTopic().getText().length() + 1 + 1 + text.length();
            // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the start of the range joins the
            // span and text inserted at its end does not.
            sb.setSpan(textSpan, textStart, textEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // ClickableSpan.onClick only fires when a movement method such as LinkMovementMethod
        // routes touch events to the spans.
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(sb);
    }

    public void bindSubjectText(final Subject subject, String text, final int color) {
        // text must not be null, because replaceAll runs before the emptiness check.
        SpannableStringBuilder sb = new SpannableStringBuilder(text.replaceAll("\n", "\r"));
        // Empty text is set as is, with no clickable span.
        if(!TextUtils.isEmpty(text)) {
            ClickableSpan textSpan = new ClickableSpan() {
                @Override public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.white));
                }

                @Override
                public void onClick(View widget) {
                    SoundHelper.getInstance().playSound(R.raw.click);
                    // Only two host activities are logged here; the recent and nearby lists are
                    // not.
                    if (getContext().getClass() == CitySubjectListActivity.class) {
                        MobclickAgent.onEvent(getContext(), "city_browse_card");
                    } else if (getContext().getClass() == MySubjectListActivity.class) {
                        MobclickAgent.onEvent(getContext(), "mine_browse_card");
                    }
                    SubjectDetailActivity.startSubjectDetail(getContext(), subject, color);
                }
            };
            // The span covers the whole text, so any tap on it opens the subject detail with the
            // given color.
            sb.setSpan(textSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(sb);
    }
}
