/*
 * Holds the subjects for a card stack and builds each card's view. Each card gets a colour from
 * the palette and a click that opens the subject's details. addSubjects appends to the list and
 * pop removes the head and counts it. getView binds a position against the current list, so each
 * card's position drops by one after every pop.
 */
package com.lorrarex.doraemon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.SubjectDetailActivity;
import com.lorrarex.doraemon.api.model.Subject;
import com.lorrarex.doraemon.customview.CardItemView;
import com.lorrarex.doraemon.util.ColorUtils;
import com.lorrarex.doraemon.util.SoundHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The cards not yet swiped, position 0 on top. Each view is a FrameLayout holding one CardItemView;
 * CardContainer calls pop() when the top card is swiped away.
 */
public class CardStackAdapter extends BaseAdapter {
    private final Context context;
    private final List<Subject> subjects = new ArrayList<>();
    /**
     * A random start in the palette, from 0 to getColorCount() - 1. It is chosen once per adapter,
     * so different stacks can begin on different colours.
     */
    private final int colorOffset = new Random().nextInt(ColorUtils.getColorCount());
    private int poppedCount;

    public CardStackAdapter(Context context) {
        this.context = context;
    }

    public void addSubjects(List<Subject> newSubjects) {
        subjects.addAll(newSubjects);
    }

    public List<Subject> getSubjects() {
        return subjects;
    }

    public int getRemainingCount() {
        return subjects.size();
    }

    /**
     * Removes the top card's subject without notifying observers: the container has already
     * removed its view.
     */
    public Subject pop() {
        poppedCount++;
        // On an empty list remove(0) throws IndexOutOfBoundsException. Pop only while
        // getRemainingCount() is above zero.
        return subjects.remove(0);
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public Subject getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return subjects.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes that a non-null convertView is a wrapper built by this method, with a
        // CardItemView at child 0.
        FrameLayout wrapper = (FrameLayout) convertView;
        if (wrapper == null) {
            wrapper = new FrameLayout(context);
            // Twice the horizontal card margin is used on each side, which insets the card within
            // its wrapper.
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.card_margin_horizontal) * 2;
            wrapper.setPadding(padding, 0, padding, 0);
            wrapper.addView(new CardItemView(context), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // poppedCount keeps a card's colour when the cards above it are popped
        Subject subject = subjects.get(position);
        // Example: with colorOffset 2, the card at position 1 uses index 3. After one pop it sits
        // at position 0 with poppedCount 1, so it still uses index 3.
        int color = ColorUtils.getColor(colorOffset + poppedCount + position);
        ((CardItemView) wrapper.getChildAt(0)).bind(subject, color);
        // The listener captures this binding's subject and colour. It is replaced each time the
        // wrapper is bound again.
        wrapper.setOnClickListener(v -> {
            SoundHelper.getInstance().playSound(R.raw.click);
            SubjectDetailActivity.startSubjectDetail(context, subject, color);
        });
        return wrapper;
    }
}
