/*
 * Shows one notification row. Each constructor inflates notification_item_view into this layout
 * and injects the child views; bindMessage then fills them from a Message and a colour.
 * bindMessage tints the delete area and the image mask with the colour at reduced alpha. It shows
 * the subject's picture or video thumbnail, or a solid block of the colour when there is neither.
 * It also sets the title and body, shows an oval marker for new messages, and writes how long ago
 * the subject was created. The views must be injected before bindMessage runs, which the
 * constructors do.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.Media;
import com.lorrarex.doraemon.api.model.Message;
import com.lorrarex.doraemon.image.DoraemonImageLoader;
import com.lorrarex.doraemon.util.ColorUtils;

public class NotificationItemView extends RelativeLayout {

    @InjectView(R.id.message_img)
    ImageView messageImg;
    @InjectView(R.id.message_mask)
    ImageView messageMask;
    @InjectView(R.id.new_message)
    ImageView newMessage;
    @InjectView(R.id.message_title)
    TextView messageTitle;
    @InjectView(R.id.time)
    TextView time;
    @InjectView(R.id.time_text)
    TextView timeText;
    @InjectView(R.id.message_content)
    TextView messageContent;
    @InjectView(R.id.delete_notification)
    View deleteNotification;

    public NotificationItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so inject(root) binds the
        // fields of this NotificationItemView.
        View root = inflater.inflate(R.layout.notification_item_view, this, true);
        ButterKnife.inject(root);
    }

    public NotificationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.notification_item_view, this, true);
        ButterKnife.inject(root);
    }

    public NotificationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.notification_item_view, this, true);
        ButterKnife.inject(root);
    }

    public void bindMessage(final Message message, int viewColor){
        // (int)(255 * 0.6f) is 153, the alpha passed to withAlpha here and again for the mask.
        deleteNotification.setBackgroundColor(ColorUtils.withAlpha(viewColor,(int)(255 * 0.6f)));
        // imageUrl stays null when the subject has no media or its type is neither PIC nor VIDEO.
        // A picture uses its url and a video its thumbnail.
        String imageUrl = null;
        if(message.getSubject().getMedia() != null) {
            if (message.getSubject().getMedia().getType() == Media.Type.PIC) {
                imageUrl = message.getSubject().getMedia().getUrl();
            } else if (message.getSubject().getMedia().getType() == Media.Type.VIDEO) {
                imageUrl = message.getSubject().getMedia().getThumbnail();
            }
        }

        if(imageUrl != null) {
            messageMask.setBackgroundColor(ColorUtils.withAlpha(viewColor, (int) (255 * 0.6f)));
            messageMask.setVisibility(View.VISIBLE);
            messageImg.setVisibility(View.VISIBLE);
            DoraemonImageLoader.getInstance().displayPlaceholder(imageUrl, messageImg, R.color.white, 0, 0);
        }else {
            // Without an image, messageImg shows a plain rectangle of viewColor and the mask is
            // hidden. The tag is cleared before the drawable is set.
            GradientDrawable bgShape = new GradientDrawable();
            bgShape.setColor(viewColor);
            bgShape.setShape(GradientDrawable.RECTANGLE);
            messageImg.setVisibility(View.VISIBLE);
            messageImg.setTag(null);
            messageImg.setImageDrawable(bgShape);
            messageMask.setVisibility(View.GONE);
        }

        // A null or empty body is written as an empty string, so no earlier text remains if the
        // view is bound again.
        if(!TextUtils.isEmpty(message.getBody())){
            messageContent.setText(message.getBody());
        }else {
            messageContent.setText("");
        }

        messageTitle.setText(message.getTitle());

        if(message.isNewMessage()) {
            newMessage.setVisibility(View.VISIBLE);
            GradientDrawable bgShape = new GradientDrawable();
            // The marker's fill is whatever getForegroundForBackground returns for viewColor, not
            // viewColor itself.
            bgShape.setColor(ColorUtils.getForegroundForBackground(viewColor));
            bgShape.setShape(GradientDrawable.OVAL);
            newMessage.setImageDrawable(bgShape);
        }else {
            newMessage.setVisibility(View.GONE);
        }

        // The age is bucketed. Over 744 hours (24 * 31) both time views are hidden. From 25 hours
        // whole days are shown, e.g. 50 hours gives "2" with the plural string. Otherwise minutes
        // or hours are shown.
        long elapsedMillis = System.currentTimeMillis() - message.getSubject().getCreateTime();
        int passHours = (int)(elapsedMillis / DateUtils.HOUR_IN_MILLIS);
        if(passHours > 24 * 31){
            time.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
        }else if (passHours > 24) {
            time.setVisibility(VISIBLE);
            timeText.setVisibility(VISIBLE);
            int day = passHours / 24;
            time.setText(String.valueOf(day));
            // day is at least 1 here because passHours > 24, so the singular string covers 25 to
            // 47 hours.
            if(day <= 1){
                timeText.setText(getResources().getString(R.string.day));
            }else {
                timeText.setText(getResources().getString(R.string.days));
            }
        }else {
            time.setVisibility(VISIBLE);
            timeText.setVisibility(VISIBLE);
            long passMinutes = elapsedMillis / DateUtils.MINUTE_IN_MILLIS;
            // Up to one minute, including a createTime in the future, which makes passMinutes
            // negative, only the just-now text shows. From 2 to 59 minutes the minute count is
            // shown. From 60 minutes up to 24 hours the hour count is shown, e.g. 90 minutes gives
            // passHours 1 and the singular hour string.
            if (passMinutes <= 1) {
                time.setVisibility(View.GONE);
                timeText.setText(getResources().getString(R.string.just_now));
            } else if (passMinutes < 60) {
                time.setText(String.valueOf(passMinutes));
                timeText.setText(getResources().getString(R.string.min));
            } else {
                time.setText(String.valueOf(passHours));
                if (passHours > 1) {
                    timeText.setText(getResources().getString(R.string.hours));
                } else {
                    timeText.setText(getResources().getString(R.string.hour));
                }
            }
        }
    }

}
