/*
 * Shows the recent subjects in a RecyclerView as a fixed sequence of rows: a title row, an "add"
 * row that also holds the first subject, rows that pair up the remaining subjects, an optional
 * single-subject row, and a footer. getItemCount and getItemViewType split the inherited subjects
 * list into these rows, onCreateViewHolder builds each row's views in code, and onBindViewHolder
 * reads them back by child index, so the order of addView calls in one must match the getChildAt
 * indexes in the other. Colours come from ColorUtils, two consecutive indices per row, starting
 * from a random offset. The footer reflects the inherited paging and error flags and can call back
 * into the owning fragment to reload.
 */
package com.lorrarex.doraemon.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorrarex.doraemon.JupiterApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.SubjectDetailActivity;
import com.lorrarex.doraemon.api.model.Subject;
import com.lorrarex.doraemon.customview.RecentSubjectItemView;
import com.lorrarex.doraemon.customview.TextTextView;
import com.lorrarex.doraemon.customview.gif.GifImageView;
import com.lorrarex.doraemon.fragment.BaseSubjectListFragment;
import com.lorrarex.doraemon.fragment.SendSubjectFragment;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.util.ColorUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

public class RecentSubjectListAdapter extends BaseSubjectListAdapter {
    /**
     * View types returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder; the values only need to be distinct.
     */
    private static final int HAPPENING    = 0;
    private static final int ADD_VIEW     = 1;
    private static final int TWO_SUBJECTS = 2;
    private static final int ONE_SUBJECTS = 3;
    private static final int FOOTER       = 4;
    /**
     * Random starting colour index in [0, ColorUtils.getColorCount()), picked once per adapter
     * instance, so each new adapter starts the colour run at a different place.
     */
    private int colorOffset = new Random().nextInt(ColorUtils.getColorCount());

    /**
     * Owning fragment, used only by onRetryClicked to restart loading.
     */
    private BaseSubjectListFragment fragment;

    public RecentSubjectListAdapter(BaseSubjectListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Each branch builds its row in code; the child order added here is the order
        // onBindViewHolder later reads back with getChildAt.
        switch (viewType) {
            case HAPPENING:
                LinearLayout linearLayout = new LinearLayout(parent.getContext());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setGravity(Gravity.CENTER);
                ImageView title = new ImageView(parent.getContext());
                title.setScaleType(ImageView.ScaleType.FIT_CENTER);
                TextTextView text = new TextTextView(parent.getContext());
                text.setGravity(Gravity.CENTER_HORIZONTAL);
                linearLayout.addView(title, squareLayoutParams);
                linearLayout.addView(text, squareLayoutParams);
                linearLayout.setLayoutParams(singleLayoutParams);
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used to
                // wrap the view.
                holder = new RecyclerView.ViewHolder(linearLayout){};
                break;
            case ADD_VIEW:
                LinearLayout layout = new LinearLayout(parent.getContext());
                layout.setBackgroundResource(R.color.white);
                layout.setOrientation(LinearLayout.VERTICAL);
                // Inflating with the layout as root attaches the inflated view to it, making it
                // child 0; the RecentSubjectItemView added next is child 1.
                LayoutInflater.from(parent.getContext()).inflate(R.layout.subject_add_view, layout);
                RecentSubjectItemView itemView = new RecentSubjectItemView(parent.getContext());
                layout.addView(itemView, squareLayoutParams);
                layout.setLayoutParams(singleLayoutParams);
                holder = new RecyclerView.ViewHolder(layout) {};
                break;
            case TWO_SUBJECTS:
                LinearLayout twoRecentSubjectLayout = new LinearLayout(parent.getContext());
                twoRecentSubjectLayout.setBackgroundResource(R.color.white);
                twoRecentSubjectLayout.setOrientation(LinearLayout.VERTICAL);
                RecentSubjectItemView leftSubjectView = new RecentSubjectItemView(parent.getContext());
                RecentSubjectItemView rightSubjectView = new RecentSubjectItemView(parent.getContext());
                twoRecentSubjectLayout.addView(leftSubjectView, squareLayoutParams);
                twoRecentSubjectLayout.addView(rightSubjectView, squareLayoutParams);
                twoRecentSubjectLayout.setLayoutParams(singleLayoutParams);
                holder = new RecyclerView.ViewHolder(twoRecentSubjectLayout) {};
                break;
            case ONE_SUBJECTS:
                LinearLayout singleRecentSubjectLayout = new LinearLayout(parent.getContext());
                singleRecentSubjectLayout.setBackgroundResource(R.color.white);
                singleRecentSubjectLayout.setOrientation(LinearLayout.VERTICAL);
                RecentSubjectItemView singleSubjectView = new RecentSubjectItemView(parent.getContext());
                singleRecentSubjectLayout.addView(singleSubjectView, squareLayoutParams);
                singleRecentSubjectLayout.setLayoutParams(singleLayoutParams);
                holder = new RecyclerView.ViewHolder(singleRecentSubjectLayout) {};
                break;
            case FOOTER:
                LinearLayout footerLayout = new LinearLayout(parent.getContext());
                // The footer takes its width from footerWidth and fills the list's height; its
                // content is added on each bind.
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(footerWidth, RecyclerView.LayoutParams.MATCH_PARENT);
                footerLayout.setLayoutParams(params);
                holder = new RecyclerView.ViewHolder(footerLayout) {};
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each row uses two consecutive colour indices, colour and colour + 1; with colorOffset 3,
        // row 2 gets indices 7 and 8 and row 3 gets 9 and 10.
        int color = colorOffset + position * 2;
        // Subject 0 is shown in the add row, so later rows hold subjects (position-1)*2 - 1 and
        // (position-1)*2: row 2 shows subjects 1 and 2, row 3 shows 3 and 4.
        int subjectPosition = (position - 1) * 2;
        switch (holder.getItemViewType()) {
            case HAPPENING:
                LinearLayout titleBarLayout = (LinearLayout) holder.itemView;
                ImageView title = (ImageView) titleBarLayout.getChildAt(0);
                TextTextView text = (TextTextView) titleBarLayout.getChildAt(1);

                title.setImageResource(R.drawable.happening);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 37);
                text.setTextColor(titleBarLayout.getContext().getResources().getColor(R.color.black));
                text.setText(titleBarLayout.getContext().getResources().getString(R.string.happening).toUpperCase());
                break;
            case ADD_VIEW:
                LinearLayout addSubjectLayout = (LinearLayout) holder.itemView;
                View subjectRoot = addSubjectLayout.getChildAt(0);

                //set background color
                GradientDrawable bgShape = new GradientDrawable();
                bgShape.setColor(ColorUtils.getColor(color));
                bgShape.setShape(GradientDrawable.RECTANGLE);
                ((ImageView) (subjectRoot.findViewById(R.id.add_bg))).setImageDrawable(bgShape);

                // The listener is set again on every bind, replacing the one from a previous
                // binding of this recycled view.
                subjectRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundHelper.getInstance().playSound(R.raw.click);

                        // Sending is only allowed once a location is known; otherwise a toast
                        // explains why nothing opens.
                        if (DoraemonLocationManager.getInstance().getLocation() != null) {
                            // The fixed tag lets a later click find the fragment added by an
                            // earlier one and show it again instead of adding a second copy; the
                            // cast requires the view's context to be an Activity.
                            Fragment sendFragment = ((Activity) v.getContext()).getFragmentManager().findFragmentByTag("recent_send");

                            if (sendFragment == null) {
                                sendFragment = SendSubjectFragment.newInstance(null);
                                ((Activity) v.getContext()).getFragmentManager()
                                        .beginTransaction()
                                        .add(R.id.container, sendFragment, "recent_send")
                                        .commit();
                            } else {
                                ((Activity) v.getContext()).getFragmentManager().beginTransaction().show(sendFragment).commit();
                            }
                        } else {
                            Toast.makeText(JupiterApplication.getAppContext(), R.string.cant_location, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                RecentSubjectItemView itemView = (RecentSubjectItemView) addSubjectLayout.getChildAt(1);
                // With no subjects the item view is hidden rather than removed, so child index 1
                // stays valid for later binds.
                if (subjects.isEmpty()) {
                    itemView.setVisibility(View.GONE);
                } else {
                    itemView.setVisibility(View.VISIBLE);

                    Subject subject = subjects.get(0);
                    int currentColor = ColorUtils.getColor(color + 1);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(itemView.getContext(), "click_recent_subject");
                            SoundHelper.getInstance().playSound(R.raw.click);
                            SubjectDetailActivity.startSubjectDetail(v.getContext(), subject, currentColor);
                        }
                    });
                    itemView.bind(subject, currentColor);
                }
                break;
            case TWO_SUBJECTS:
                LinearLayout linearLayout = (LinearLayout) holder.itemView;
                RecentSubjectItemView leftSubjectItemView = (RecentSubjectItemView) linearLayout.getChildAt(0);
                // Left and right come from indices subjectPosition - 1 and subjectPosition, for
                // example subjects 1 and 2 at position 2.
                Subject leftSubject = subjects.get(subjectPosition - 1);
                int leftColor = ColorUtils.getColor(color);
                Subject rightSubject = subjects.get(subjectPosition);
                int rightColor = ColorUtils.getColor(color + 1);

                leftSubjectItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(leftSubjectItemView.getContext(), "click_recent_subject");
                        SoundHelper.getInstance().playSound(R.raw.click);
                        SubjectDetailActivity.startSubjectDetail(v.getContext(), leftSubject, leftColor);
                    }
                });

                RecentSubjectItemView rightSubjectItemView = (RecentSubjectItemView) linearLayout.getChildAt(1);
                rightSubjectItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(rightSubjectItemView.getContext(), "click_recent_subject");
                        SoundHelper.getInstance().playSound(R.raw.click);
                        SubjectDetailActivity.startSubjectDetail(v.getContext(), rightSubject, rightColor);
                    }
                });
                leftSubjectItemView.bind(leftSubject, leftColor);
                rightSubjectItemView.bind(rightSubject, rightColor);
                break;
            case ONE_SUBJECTS:
                LinearLayout singleSubjectLayout = (LinearLayout) holder.itemView;
                final RecentSubjectItemView singleSubjectItemView = (RecentSubjectItemView) singleSubjectLayout.getChildAt(0);
                // Only the left index is used: with 4 subjects this row is position 3,
                // subjectPosition 4, so it shows subject 3, the last one.
                final Subject singleSubject = subjects.get(subjectPosition - 1);
                final int singleColor = ColorUtils.getColor(color);
                singleSubjectItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(singleSubjectItemView.getContext(), "click_recent_subject");
                        SoundHelper.getInstance().playSound(R.raw.click);
                        SubjectDetailActivity.startSubjectDetail(v.getContext(), singleSubject, singleColor);
                    }
                });
                singleSubjectItemView.bind(singleSubject, singleColor);
                break;
            case FOOTER:
                LinearLayout footerLayout = (LinearLayout) holder.itemView;
                // The footer's children are cleared on every bind so that rebinding does not stack
                // loading or retry views.
                footerLayout.removeAllViews();
                footerLayout.setGravity(Gravity.CENTER);
                footerLayout.setOrientation(LinearLayout.VERTICAL);

                // The loading animation appears only while more pages remain, something is already
                // loaded and no error is set; an error shows the retry layout; otherwise the
                // footer stays empty.
                if (!isLastPage && !subjects.isEmpty() && !hasError) {
                    GifImageView imageView = new GifImageView(footerLayout.getContext());
                    imageView.setImageResource(R.drawable.loading_grey);
                    footerLayout.addView(imageView);
                } else if (hasError) {
                    LayoutInflater.from(footerLayout.getContext()).inflate(R.layout.retry_layout, footerLayout);
                    // Tapping anywhere in the footer retries through onRetryClicked.
                    footerLayout.setOnClickListener(this::onRetryClicked);
                }

                break;
        }
    }

    private void onRetryClicked(View view) {
        // Reloads through the owning fragment with the callback it creates; both calls receive
        // false.
        fragment.loadSubjects(false, fragment.createCallback(false));
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order, so the first two positions win even when the list is so short
        // that they are also the last or second-to-last position.
        if (position == 0) {
            return HAPPENING;
        } else if (position == 1) {
            return ADD_VIEW;
        } else if (position == getItemCount() - 1) {
            return FOOTER;
        } else if (position == getItemCount() - 2 && subjects.size() % 2 == 0) {
            return ONE_SUBJECTS;
        } else {
            return TWO_SUBJECTS;
        }
    }

    @Override
    public int getItemCount() {
        // Subject 0 plus the pairs take ceil((n + 1) / 2) rows, and the title and footer add 2: n
        // = 4 gives 3 + 2 = 5, n = 3 gives 2 + 2 = 4, and n = 0 still gives 3 (title, add row,
        // footer).
        return (int) Math.ceil((subjects.size() + 1) / 2d) + 2;
    }
}
