/*
 * Subject item that supplies subject_item_recent_view when the base class asks for its content
 * view. refresh shows the subject's location name and how long ago it was created. refresh reads
 * the inherited subject field and the injected views, so both must be set before it runs.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;

import com.lorrarex.doraemon.R;

public class RecentSubjectItemView extends BaseSubjectItemView {

    @InjectView(R.id.location)
    TextView location;
    @InjectView(R.id.time)
    TextView time;
    @InjectView(R.id.time_text)
    TextView timeText;
    @InjectView(R.id.card_details_layout_top)
    View timeView;

    public RecentSubjectItemView(Context context) {
        super(context);
    }

    public RecentSubjectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecentSubjectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View getContentView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the layout to this view and returns this view, not the layout's
        // top element.
        return inflater.inflate(R.layout.subject_item_recent_view, this, true);
    }

    @Override
    public void refresh(){
        location.setText(subject.getLocationName());
        long elapsedMillis = System.currentTimeMillis() - subject.getCreateTime();
        int passHours = (int) (elapsedMillis / DateUtils.HOUR_IN_MILLIS);
        // Beyond 744 hours (31 days) the whole time block is hidden. From 25 hours whole days are
        // shown, with day_ago for 1 and days_ago otherwise, e.g. 72 hours gives "3" and days_ago.
        if(passHours > 24 * 31){
            timeView.setVisibility(View.GONE);
        }else if(passHours > 24) {
            timeView.setVisibility(View.VISIBLE);
            int day = passHours / 24;
            time.setVisibility(View.VISIBLE);
            time.setText(String.valueOf(day));
            if(day <= 1){
                timeText.setText(getResources().getString(R.string.day_ago));
            }else {
                timeText.setText(getResources().getString(R.string.days_ago));
            }
        }else {
            timeView.setVisibility(View.VISIBLE);
            long passMinutes = elapsedMillis / DateUtils.MINUTE_IN_MILLIS;
            // Under one minute, including a future createTime, only just_now shows. Unlike the
            // notification row, exactly one minute already counts as "1" min_ago.
            if (passMinutes < 1) {
                time.setVisibility(View.GONE);
                timeText.setText(R.string.just_now);
            } else if (passMinutes < 60) {
                time.setVisibility(View.VISIBLE);
                time.setText(String.valueOf(passMinutes));
                timeText.setText(getResources().getString(R.string.min_ago));
            } else {
                // passHours is 1 to 24 in this branch, and only exactly 1 takes the singular
                // string.
                if(passHours == 1) {
                    time.setVisibility(View.VISIBLE);
                    time.setText(String.valueOf(passHours));
                    timeText.setText(getResources().getString(R.string.hour_ago));
                }else {
                    time.setVisibility(View.VISIBLE);
                    time.setText(String.valueOf(passHours));
                    timeText.setText(getResources().getString(R.string.hours_ago));
                }
            }
        }
    }
}
