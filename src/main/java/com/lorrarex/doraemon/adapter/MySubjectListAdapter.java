/*
 * Lays out a subject list as RecyclerView rows. The first row pairs an add panel with the first
 * subject, later rows hold two subjects each, a one-subject row ends a list of even size, and a
 * footer always comes last. getItemCount and getItemViewType work out the row count and kind from
 * the size of the inherited subjects list. onCreateViewHolder builds one LinearLayout per kind,
 * and onBindViewHolder fills it by child index and sets click handlers. Clicks log an analytics
 * event and play a sound, then open the subject detail screen or the send fragment; the footer's
 * retry asks the owning fragment to load again.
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
import com.lorrarex.doraemon.customview.SubjectItemView;
import com.lorrarex.doraemon.customview.gif.GifImageView;
import com.lorrarex.doraemon.fragment.BaseSubjectListFragment;
import com.lorrarex.doraemon.fragment.SendSubjectFragment;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.util.ColorUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

public class MySubjectListAdapter extends BaseSubjectListAdapter {

    /**
     * Random start in [0, getColorCount()) picked once per adapter, so the palette shift changes
     * between adapters but stays fixed for this one, keeping each subject's color the same across
     * rebinds.
     */
    private int colorOffset = new Random().nextInt(ColorUtils.getColorCount());
    /**
     * Held only so the footer's retry can start a new load through the owning fragment.
     */
    private BaseSubjectListFragment fragment;

    public MySubjectListAdapter(BaseSubjectListFragment fragment) {
        this.fragment = fragment;
    }

    // View types: 0 = add panel with first subject, 1 = two subjects, 2 = single subject, 3 = footer
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0: {
                LinearLayout linearLayout = new LinearLayout(viewGroup.getContext());
                linearLayout.setBackgroundResource(R.color.white);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                // Inflating with the layout as root attaches the add view as child 0, so the
                // SubjectItemView added next is child 1; onBindViewHolder reads both by these
                // indexes.
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.subject_add_view, linearLayout);
                SubjectItemView left = new SubjectItemView(viewGroup.getContext());
                linearLayout.addView(left, squareLayoutParams);
                linearLayout.setLayoutParams(singleLayoutParams);
                holder = new RecyclerView.ViewHolder(linearLayout) {};
                break;
            }
            case 1: {
                LinearLayout linearLayout = new LinearLayout(viewGroup.getContext());
                linearLayout.setBackgroundResource(R.color.white);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                SubjectItemView left = new SubjectItemView(viewGroup.getContext());
                SubjectItemView right = new SubjectItemView(viewGroup.getContext());
                // Order matters: onBindViewHolder takes child 0 as the left subject and child 1 as
                // the right one.
                linearLayout.addView(left, squareLayoutParams);
                linearLayout.addView(right, squareLayoutParams);
                linearLayout.setLayoutParams(singleLayoutParams);
                holder = new RecyclerView.ViewHolder(linearLayout) {};
                break;
            }
            case 2: {
                LinearLayout linearLayout = new LinearLayout(viewGroup.getContext());
                linearLayout.setBackgroundResource(R.color.white);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                SubjectItemView up = new SubjectItemView(viewGroup.getContext());
                linearLayout.addView(up, squareLayoutParams);
                linearLayout.setLayoutParams(singleLayoutParams);
                holder = new RecyclerView.ViewHolder(linearLayout) {};
                break;
            }
            case 3: {
                final LinearLayout linearLayout = new LinearLayout(viewGroup.getContext());
                // The footer starts empty; its loading or retry content is rebuilt on every bind.
                linearLayout.setLayoutParams(new RecyclerView.LayoutParams(footerWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                holder = new RecyclerView.ViewHolder(linearLayout) {};
                break;
            }
        }
        // Any view type other than 0 to 3 falls through and yields null.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the type stored in the holder, which getItemViewType set when the holder
        // was created.
        switch (holder.getItemViewType()) {
            case 0: {
                final LinearLayout linearLayout = (LinearLayout) holder.itemView;
                // Child 0 is the inflated add view; its add_bg image is tinted below.
                View addPanel = linearLayout.getChildAt(0);
                addPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MobclickAgent.onEvent(view.getContext(), "mine_release_card");
                        SoundHelper.getInstance().playSound(R.raw.click);
                        // Opening the send screen needs a known location; without one only a toast
                        // is shown.
                        if (DoraemonLocationManager.getInstance().getLocation() != null) {
                            // The cast needs the view's context to be an Activity. The tag lookup
                            // means repeated taps show the one "my_send" fragment again instead of
                            // adding another to the container.
                            Fragment existFragment = ((Activity)view.getContext()).getFragmentManager().
                                    findFragmentByTag("my_send");
                            if (existFragment == null) {
                                SendSubjectFragment sendFragment = SendSubjectFragment.newInstance(null);
                                ((Activity) view.getContext()).getFragmentManager()
                                        .beginTransaction()
                                        .add(R.id.container, sendFragment, "my_send")
                                        .commit();
                            } else {
                                ((Activity) view.getContext()).getFragmentManager()
                                        .beginTransaction()
                                        .show(existFragment)
                                        .commit();
                            }
                        } else {
                            Toast.makeText(JupiterApplication.getAppContext(), R.string.cant_location, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                GradientDrawable drawable = new GradientDrawable();
                // Slots are colored by running index: the add panel takes position * 2 +
                // colorOffset and the subject beside it takes one more. Subject i therefore always
                // gets color index i + 1 + colorOffset, e.g. at position 2 subjects[3] uses 4 +
                // colorOffset and subjects[4] uses 5 + colorOffset.
                drawable.setColor(ColorUtils.getColor(position * 2 + colorOffset));
                drawable.setShape(GradientDrawable.RECTANGLE);
                ((ImageView) addPanel.findViewById(R.id.add_bg)).setImageDrawable(drawable);
                SubjectItemView right = (SubjectItemView) linearLayout.getChildAt(1);
                right.setHideTopic(false);
                // With no subjects the row shows only the add panel, and the right slot is removed
                // from layout.
                if (!subjects.isEmpty()) {
                    right.setVisibility(View.VISIBLE);
                    final int color = ColorUtils.getColor(position * 2 + colorOffset + 1);
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MobclickAgent.onEvent(view.getContext(), "mine_browse_card");
                            SoundHelper.getInstance().playSound(R.raw.click);
                            SubjectDetailActivity.startSubjectDetail(view.getContext(), subjects.get(0), color);
                        }
                    });
                    // Listeners and data are set again on every bind because recycled holders keep
                    // the previous row's views.
                    right.bind(subjects.get(0), color);
                } else right.setVisibility(View.GONE);
                break;
            }
            case 1: {
                LinearLayout linearLayout = (LinearLayout) holder.itemView;
                SubjectItemView left = (SubjectItemView) linearLayout.getChildAt(0);
                // Row p (p ≥ 1) holds subjects 2p - 1 and 2p; for example, position 1 shows
                // subjects[1] and subjects[2]. The final locals capture what was bound here for
                // the click handlers.
                final Subject firstSubject = subjects.get(position * 2 - 1);
                final int firstColor = ColorUtils.getColor(position * 2 + colorOffset);
                left.setHideTopic(false);
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MobclickAgent.onEvent(view.getContext(), "mine_browse_card");
                        SoundHelper.getInstance().playSound(R.raw.click);
                        SubjectDetailActivity.startSubjectDetail(view.getContext(), firstSubject, firstColor);
                    }
                });
                SubjectItemView right = (SubjectItemView) linearLayout.getChildAt(1);
                right.setHideTopic(false);
                final Subject secondSubject = subjects.get(position * 2);
                final int secondColor = ColorUtils.getColor(position * 2 + colorOffset + 1);
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MobclickAgent.onEvent(view.getContext(), "mine_browse_card");
                        SoundHelper.getInstance().playSound(R.raw.click);
                        SubjectDetailActivity.startSubjectDetail(view.getContext(), secondSubject, secondColor);
                    }
                });
                left.bind(firstSubject, firstColor);
                right.bind(secondSubject, secondColor);
                break;
            }
            case 2: {
                LinearLayout linearLayout = (LinearLayout) holder.itemView;
                SubjectItemView up = (SubjectItemView) linearLayout.getChildAt(0);
                // This type is used only for the second-to-last row when the size is even, so 2p -
                // 1 is the last index; with 4 subjects, position 2 shows subjects[3].
                final Subject subject = subjects.get(position * 2 - 1);
                final int color = ColorUtils.getColor(position * 2 + colorOffset);
                up.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MobclickAgent.onEvent(view.getContext(), "mine_browse_card");
                        SoundHelper.getInstance().playSound(R.raw.click);
                        SubjectDetailActivity.startSubjectDetail(view.getContext(), subject, color);
                    }
                });
                up.setHideTopic(false);
                up.bind(subject, color);
                break;
            }
            case 3: {
                LinearLayout linearLayout = (LinearLayout) holder.itemView;
                // Clears whatever a previous bind added, since a recycled footer keeps its
                // children.
                linearLayout.removeAllViews();
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                // When no further page is expected, the footer shows a retry only if hasError is
                // set and otherwise stays empty; while more pages may come it shows the grey
                // loading animation.
                if (isLastPage || subjects.isEmpty()) {
                    if (hasError) {
                        LayoutInflater.from(linearLayout.getContext()).inflate(R.layout.retry_layout, linearLayout);
                        linearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap anywhere on the footer, not just on the inflated retry
                                // layout, starts the reload.
                                retryLoad(v);
                            }
                        });
                    }
                } else {
                    GifImageView imageView = new GifImageView(linearLayout.getContext());
                    imageView.setImageResource(R.drawable.loading_grey);
                    linearLayout.addView(imageView);
                }
                break;
            }
        }
    }

    private void retryLoad(View v) {
        // Goes through the fragment's own loader and callback, so results are handled the same way
        // as its other loads.
        fragment.loadSubjects(false, fragment.createCallback(false));
    }

    @Override
    public int getItemViewType(int position) {
        // Order of checks matters. Position 0 is tested first, because with 0 or 1 subjects
        // getItemCount() - 2 is also 0 and that row must still be the add row. The footer check
        // comes next, and an even size turns the row before the footer into a single slot. Size 3
        // gives types 0, 1, 3; size 4 gives 0, 1, 2, 3.
        return position == 0 ?
                0 :
                position == getItemCount() - 1 ?
                        3 :
                        position == getItemCount() - 2 && subjects.size() % 2 == 0 ?
                                2 :
                                1;
    }

    @Override
    public int getItemCount() {
        // The add panel plus every subject fill slots two per row, rounded up, plus one footer
        // row. Size 0 gives ceil(0.5) + 1 = 2 rows (add row and footer); size 5 gives ceil(3) + 1
        // = 4.
        return (int) (Math.ceil((subjects.size() + 1) / 2.0) + 1);
    }
}
