/*
 * Keeps card views for up to MAX_VISIBLE of the adapter's first positions in cards, with index 0
 * as the top card. Each new card is inserted as child 0 so it lies beneath the others, and
 * fillCards scales and offsets every card by its depth. Touches are intercepted once the finger
 * passes the touch slop. onTouchEvent then drags and tilts the top card, and on release either
 * springs it back or throws it off, pops the adapter and refills. A notifyDataSetChanged on the
 * adapter also refills the stack.
 */
package com.lorrarex.doraemon.customview.cardstack;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.lorrarex.doraemon.adapter.CardStackAdapter;
import com.lorrarex.doraemon.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of the adapter's first cards, the top one over the next ones. The top card follows a
 * drag; released past a quarter of the screen width it is thrown out (right: liked, left:
 * skipped), its subject is popped from the adapter and the next card comes up.
 */
public class CardContainer extends FrameLayout {

    private static final int MAX_VISIBLE = 3;
    private static final float MAX_ROTATION = 15f;

    private final List<View> cards = new ArrayList<>();
    private final int touchSlop;
    private final int swipeThreshold = SystemUtils.getScreenWidth() / 4;
    private final int stackOffset = SystemUtils.dpToPx(8);
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillCards();
        }
    };
    private CardStackAdapter adapter;
    private OnCardSwipeListener swipeListener;
    private OnTopDisplayListener topDisplayListener;
    private View displayedTop;
    private float downX;
    private float downY;

    public CardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(CardStackAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fillCards();
    }

    public void setOnCardSwipeListener(OnCardSwipeListener listener) {
        swipeListener = listener;
    }

    public void setOnTopDisplayListener(OnTopDisplayListener listener) {
        topDisplayListener = listener;
    }

    private void fillCards() {
        // Views are created only for positions beyond cards.size(), so existing cards keep their
        // views. Positions still match because a thrown card is removed from both cards and the
        // adapter.
        int count = Math.min(adapter.getCount(), MAX_VISIBLE);
        for (int i = cards.size(); i < count; i++) {
            // convertView is null, so every card gets a fresh wrapper.
            View card = adapter.getView(i, null, this);
            card.setScaleX(stackScale(i));
            card.setScaleY(stackScale(i));
            card.setTranslationY(stackOffset * i);
            // Child index 0 is drawn first, so a newly added, deeper card lies under those already
            // shown.
            addView(card, 0);
            cards.add(card);
        }
        for (int i = 0; i < cards.size(); i++) {
            // After a throw, each remaining card steps up one level in scale and offset over 200
            // ms.
            cards.get(i).animate().scaleX(stackScale(i)).scaleY(stackScale(i)).translationY(stackOffset * i)
                    .setDuration(200).start();
        }
        // displayedTop keeps the listener from firing again for the same top card on later
        // refills.
        if (!cards.isEmpty() && cards.get(0) != displayedTop && topDisplayListener != null) {
            displayedTop = cards.get(0);
            topDisplayListener.onTopDisplay(displayedTop);
        }
    }

    private static float stackScale(int index) {
        // Depths 0, 1 and 2 give scales of 1, 0.96 and 0.92.
        return 1 - 0.04f * index;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // DOWN is not intercepted, so a tap still reaches the card's click listener.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Once the finger passes the slop the gesture is taken: the child receives a
                // cancel, and the following moves go to onTouchEvent.
                if (!cards.isEmpty() && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    startDrag(cards.get(0));
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (cards.isEmpty()) {
            return false;
        }
        View top = cards.get(0);
        // Offsets are measured from the DOWN point recorded either in onInterceptTouchEvent or
        // below.
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This runs when no child consumed the DOWN event.
                downX = ev.getX();
                downY = ev.getY();
                startDrag(top);
                break;
            case MotionEvent.ACTION_MOVE:
                top.setTranslationX(dx);
                top.setTranslationY(dy);
                // Tilt grows with horizontal drag; a drag across the full width tilts the card 15
                // degrees.
                top.setRotation(MAX_ROTATION * dx / getWidth());
                if (swipeListener != null) {
                    swipeListener.onSwipeProgress(top, dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel always springs the card back, even when it is past the threshold.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > swipeThreshold) {
                    throwCard(top, dx, dy);
                } else {
                    // The spring-back reports progress on every frame, giving the listener the
                    // card's offsets until it reaches rest.
                    top.animate().translationX(0).translationY(0).rotation(0).setDuration(200)
                            .setUpdateListener(animation -> {
                                if (swipeListener != null) {
                                    swipeListener.onSwipeProgress(top, top.getTranslationX(), top.getTranslationY());
                                }
                            }).start();
                }
                break;
        }
        return true;
    }

    private void startDrag(View top) {
        // Stops a running spring-back or stack animation and brings the top card to full size
        // before it moves.
        top.animate().cancel();
        top.setScaleX(1);
        top.setScaleY(1);
    }

    private void throwCard(View top, float dx, float dy) {
        // The card leaves cards at once, so touches and fillCards treat the next card as top. Its
        // view stays a child until the throw animation ends.
        cards.remove(0);
        float direction = Math.signum(dx);
        // The card flies 1.5 widths in the drag direction with twice the vertical drift and twice
        // the maximum tilt. setUpdateListener(null) drops any spring-back listener left on this
        // view's animator.
        top.animate().translationX(direction * getWidth() * 1.5f).translationY(dy * 2).rotation(direction * MAX_ROTATION * 2)
                .setDuration(250).setUpdateListener(null).withEndAction(() -> removeView(top)).start();
        // pop must follow cards.remove(0) so that fillCards' positions match the adapter again.
        adapter.pop();
        fillCards();
        if (swipeListener != null) {
            // left is true for a negative dx, meaning a swipe to the left.
            swipeListener.onCardSwiped(top, dx < 0);
        }
    }

    public interface OnCardSwipeListener {
        void onSwipeProgress(View topCard, float dx, float dy);

        void onCardSwiped(View topCard, boolean left);
    }

    public interface OnTopDisplayListener {
        void onTopDisplay(View topCard);
    }
}
