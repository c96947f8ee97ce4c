/*
 * Feeds a RecyclerView for one topic: a header image, a card that opens the send form next to the
 * first subject, rows of subjects, and a footer for loading or retry. getItemCount and
 * getItemViewType map positions to five view types, onCreateViewHolder builds bare layouts for
 * them, and onBindViewHolder fills those layouts by child index from the subjects list and the
 * topic. Card colors come from a random seed fixed at construction, offset by position, so a
 * position gets the same color on every rebind. A footer retry asks the owning fragment to load
 * subjects again.
 */
package com.lorrarex.doraemon.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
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
import com.lorrarex.doraemon.api.model.Topic;
import com.lorrarex.doraemon.customview.SubjectItemView;
import com.lorrarex.doraemon.customview.gif.GifImageView;
import com.lorrarex.doraemon.fragment.BaseSubjectListFragment;
import com.lorrarex.doraemon.fragment.SendSubjectFragment;
import com.lorrarex.doraemon.image.DoraemonImageLoader;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.util.ColorUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

public class TopicSubjectListAdapter extends BaseSubjectListAdapter {
    private Topic topic;
    /**
     * Random start in the range 0 to getColorCount() minus 1, picked once per adapter so colors
     * stay stable while scrolling; onBindViewHolder adds position times two to it.
     */
    private int colorSeed;
    /**
     * Used only by the footer retry to reload subjects.
     */
    private BaseSubjectListFragment fragment;

    public TopicSubjectListAdapter(BaseSubjectListFragment fragment, Topic topic) {
        this.topic = topic;
        Random random = new Random();
        colorSeed = random.nextInt(ColorUtils.getColorCount());
        this.fragment = fragment;
    }

    // View types: 0 header image, 1 add card with first subject, 2 two subjects, 3 one subject, 4 footer
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type outside 0 to 4, which getItemViewType never returns.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:

                ImageView imageView = new ImageView(parent.getContext());
                imageView.setLayoutParams(doubleLayoutParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                holder = new RecyclerView.ViewHolder(imageView) {
                };
                break;
            case 1:

                LinearLayout linearLayout = new LinearLayout(parent.getContext());
                linearLayout.setBackgroundResource(R.color.white);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                // Inflating with linearLayout as root attaches the add view as child 0;
                // onBindViewHolder reads it with getChildAt(0) and the subject view with
                // getChildAt(1), so this order must stay.
                LayoutInflater.from(parent.getContext()).inflate(R.layout.subject_add_view, linearLayout);


                SubjectItemView view = new SubjectItemView(parent.getContext());
                linearLayout.addView(view, squareLayoutParams);

                linearLayout.setLayoutParams(singleLayoutParams);

                holder = new RecyclerView.ViewHolder(linearLayout) {
                };
                break;
            case 3:

                LinearLayout singleLayout = new LinearLayout(parent.getContext());
                singleLayout.setBackgroundResource(R.color.white);

                singleLayout.setOrientation(LinearLayout.VERTICAL);

                SubjectItemView oneSubjectItem = new SubjectItemView(parent.getContext());
                singleLayout.addView(oneSubjectItem, squareLayoutParams);

                singleLayout.setLayoutParams(singleLayoutParams);

                holder = new RecyclerView.ViewHolder(singleLayout) {
                };
                break;
            case 2:

                LinearLayout contentLayout = new LinearLayout(parent.getContext());
                contentLayout.setBackgroundResource(R.color.white);

                contentLayout.setOrientation(LinearLayout.VERTICAL);

                SubjectItemView firstView = new SubjectItemView(parent.getContext());
                SubjectItemView secondView = new SubjectItemView(parent.getContext());
                // Child order decides which subject each view gets: child 0 takes index minus 1,
                // child 1 takes index.
                contentLayout.addView(firstView, squareLayoutParams);
                contentLayout.addView(secondView, squareLayoutParams);

                contentLayout.setLayoutParams(singleLayoutParams);

                holder = new RecyclerView.ViewHolder(contentLayout) {
                };
                break;
            case 4:
                LinearLayout footerLayout = new LinearLayout(parent.getContext());
                // The footer has a fixed width, footerWidth, and fills the full height.
                RecyclerView.LayoutParams footerLayoutParams = new RecyclerView.LayoutParams(footerWidth, RecyclerView.LayoutParams.MATCH_PARENT);
                footerLayout.setLayoutParams(footerLayoutParams);

                holder = new RecyclerView.ViewHolder(footerLayout) {

                };

                break;
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Each position gets two color slots. For example, with seed 3, position 1 uses 5 for the
        // add card and 6 for the first subject, and position 2 uses 7 and 8, so neighbouring cards
        // never share an offset.
        int color = colorSeed + position * 2;
        // Position p gives index 2p minus 2, and a row shows subjects index minus 1 and index. For
        // example, position 2 gives index 2 and subjects 1 and 2, because subject 0 sits on the
        // add card at position 1. Types 0, 1 and 4 ignore it.
        int index = (position - 1) * 2;
        switch (holder.getItemViewType()) {

            case 0:
                ImageView imageView = (ImageView) holder.itemView;

                DoraemonImageLoader.getInstance().displayPlaceholder(topic.getImageUrl(), imageView, 0, 0, 0);
                break;
            case 1:

                LinearLayout linearLayout = (LinearLayout) holder.itemView;

                View subjectCard = linearLayout.getChildAt(0);
                // A fresh drawable is built on each bind, so a recycled holder takes the color of
                // its new position.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(ColorUtils.getColor(color));
                drawable.setShape(GradientDrawable.RECTANGLE);

                ((ImageView) subjectCard.findViewById(R.id.add_bg)).setImageDrawable(drawable);
                // Listeners are set again on every bind because holders are recycled. The click
                // casts the view's context to Activity, so the list must live in an Activity
                // context.
                subjectCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(v.getContext(), "topic_release_card");
                        SoundHelper.getInstance().playSound(R.raw.click);

                        // The send form opens only once a location is known; otherwise a toast is
                        // shown instead.
                        if (DoraemonLocationManager.getInstance().getLocation() != null) {
                            // The lookup by the "topic_send" tag makes repeated taps reuse one
                            // SendSubjectFragment, adding it to R.id.container the first time and
                            // showing it again afterwards instead of stacking copies.
                            Fragment sendFragment = ((Activity) v.getContext()).getFragmentManager().findFragmentByTag("topic_send");
                            if (sendFragment == null) {
                                sendFragment = SendSubjectFragment.newInstance(topic);
                                ((Activity) v.getContext()).getFragmentManager().beginTransaction().add(R.id.container, sendFragment, "topic_send").commit();
                            } else {
                                ((Activity) v.getContext()).getFragmentManager().beginTransaction().show(sendFragment).commit();

                            }
                        } else {

                            Toast.makeText(JupiterApplication.getAppContext(), R.string.cant_location, Toast.LENGTH_SHORT).show();
                        }

                    }
                });


                SubjectItemView view = (SubjectItemView) linearLayout.getChildAt(1);
                view.setHideTopic(true);

                // With an empty list getItemCount is still 3, so the add card appears alone and
                // its subject view is set to GONE. The visibility is set both ways because a
                // recycled holder may carry GONE.
                if (!subjects.isEmpty()) {
                    view.setVisibility(View.VISIBLE);
                    Subject subject = subjects.get(0);
                    int subjectColor = ColorUtils.getColor(color + 1);
                    // The lambda captures subject and subjectColor from this bind, so a click
                    // opens the subject and color that were shown, not the ones the holder is
                    // rebound to later.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(v.getContext(), "topic_browse_card");
                            SoundHelper.getInstance().playSound(R.raw.click);

                            SubjectDetailActivity.startSubjectDetail(v.getContext(), subject, subjectColor);
                        }
                    });
                    view.bind(subject, subjectColor);
                } else {
                    view.setVisibility(View.GONE);
                }
                break;
            case 3:
                LinearLayout singleLayout = (LinearLayout) holder.itemView;
                SubjectItemView oneView = (SubjectItemView) singleLayout.getChildAt(0);
                oneView.setHideTopic(true);
                // A single row appears only as the last row before the footer, and only when the
                // list size is even. There, index minus 1 is the last subject: for 4 subjects, the
                // count is 5, position 3 gives index 4, and subject 3 is shown.
                Subject subject = subjects.get(index - 1);
                int subjectColor = ColorUtils.getColor(color);
                oneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(v.getContext(), "topic_browse_card");
                        SoundHelper.getInstance().playSound(R.raw.click);

                        SubjectDetailActivity.startSubjectDetail(v.getContext(), subject, subjectColor);
                    }
                });
                oneView.bind(subject, subjectColor);
                break;
            case 2:
                LinearLayout contentLayout = (LinearLayout) holder.itemView;

                SubjectItemView firstSubjectView = (SubjectItemView) contentLayout.getChildAt(0);
                firstSubjectView.setHideTopic(true);
                Subject firstSubject = subjects.get(index - 1);
                int firstColor = ColorUtils.getColor(color);


                // Index stays in range here: for 3 subjects, the row at position 2 has index 2 and
                // reads subjects 1 and 2.
                Subject secondSubject = subjects.get(index);
                int secondColor = ColorUtils.getColor(color + 1);
                firstSubjectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(v.getContext(), "topic_browse_card");
                        SoundHelper.getInstance().playSound(R.raw.click);

                        SubjectDetailActivity.startSubjectDetail(v.getContext(), firstSubject, firstColor);
                    }
                });

                SubjectItemView secondSubjectView = (SubjectItemView) contentLayout.getChildAt(1);
                secondSubjectView.setHideTopic(true);
                secondSubjectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(v.getContext(), "topic_browse_card");
                        SoundHelper.getInstance().playSound(R.raw.click);

                        SubjectDetailActivity.startSubjectDetail(v.getContext(), secondSubject, secondColor);
                    }
                });


                firstSubjectView.bind(firstSubject, firstColor);
                secondSubjectView.bind(secondSubject, secondColor);
                break;
            case 4:

                LinearLayout footerLayout = (LinearLayout) holder.itemView;
                // Footer holders are reused, so earlier spinner or retry children are cleared
                // before new ones are added; otherwise they would pile up.
                footerLayout.removeAllViews();
                footerLayout.setGravity(Gravity.CENTER);
                footerLayout.setOrientation(LinearLayout.VERTICAL);

                // The spinner shows only while more pages may come, at least one subject is
                // loaded, and no error is set. On error the retry view replaces it, and in every
                // other case the footer stays empty.
                if (!isLastPage && !subjects.isEmpty() && !hasError) {
                    GifImageView loadingView = new GifImageView(footerLayout.getContext());
                    loadingView.setImageResource(R.drawable.loading_grey);
                    footerLayout.addView(loadingView);
                } else if (hasError) {
                    LayoutInflater.from(footerLayout.getContext()).inflate(R.layout.retry_layout, footerLayout);
                    footerLayout.setOnClickListener(this::onRetryClick);
                }
                break;
        }
    }


    private void onRetryClick(View view) {
        // Passes the fragment's own callback so the reload result goes back through the fragment.
        fragment.loadSubjects(false, fragment.createCallback(false));
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order: positions 0 and 1 are settled before the footer test, so with 0
        // or 1 subjects (count 3) position 2 becomes the footer.
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else if (position == getItemCount() - 1) {
            return 4;
        } else if (position == getItemCount() - 2 && subjects.size() % 2 == 0) {
            return 3;

        }
        return 2;
    }


    /**
     * Worked values: 0 or 1 subjects give 3 items, 2 or 3 give 4, and 4 give 5. The plus 1 counts
     * the add card, which fills the first slot next to subject 0.
     */
    @Override
    public int getItemCount() {
        // header and footer plus two subjects per row, the first row sharing with the add card
        return (int) Math.ceil((subjects.size() + 1) / 2.0) + 2;
    }


}
