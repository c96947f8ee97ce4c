/*
 * Lists notification messages. A tap slides the row off to the left, collapses its height, then
 * opens the message's subject and removes the message from the list. onBindViewHolder undoes
 * whatever that animation left on a recycled view. animateRemove ends by deleting from the shared
 * messages list, notifying the adapter and posting a DeleteNotificationEvent.
 */
package com.lorrarex.doraemon.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.SubjectDetailActivity;
import com.lorrarex.doraemon.api.model.Message;
import com.lorrarex.doraemon.customview.NotificationItemView;
import com.lorrarex.doraemon.event.DeleteNotificationEvent;
import com.lorrarex.doraemon.util.ColorUtils;
import com.lorrarex.doraemon.util.SoundHelper;

import java.util.List;
import java.util.Random;

import de.greenrobot.event.EventBus;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Set only in setMessages and 0 until then; each row's color is this seed plus its position.
	 */
	private int colorSeed;
	List<Message> messages;

	/**
	 * The context is not used here.
	 */
	public NotificationAdapter(Context context, List<Message> messages) {
		this.messages = messages;
	}

	public void setMessages(List<Message> messages) {
		this.messages = messages;
		Random random = new Random();
		colorSeed = random.nextInt(ColorUtils.getColorCount());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		NotificationItemView view = new NotificationItemView(parent.getContext());
		return new RecyclerView.ViewHolder(view) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final NotificationItemView item = (NotificationItemView) holder.itemView;
		// A recycled view may keep the collapsed height and slide offset from an earlier removal,
		// so its height goes back to WRAP_CONTENT and both translations go back to zero.
		ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
		if (layoutParams == null) {
			item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		item.getChildAt(1).setTranslationX(0);
		item.setTranslationX(0);
		final Message message = messages.get(position);
		final int color = ColorUtils.getColor(colorSeed + position);
		item.bindMessage(message, color);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Clicks stay off for the whole animation so a second tap cannot start another
				// removal; animateRemove turns them back on.
				item.setClickable(false);
				SoundHelper.getInstance().playSound(R.raw.click);
				view.animate().translationX(-view.getWidth()).setDuration(200).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						animateRemove(item, message, color);
					}
				});
			}
		});
	}

	@Override
	public int getItemCount() {
		return messages.size();
	}

	/**
	 * Collapses the row from its current height to 0 over 200 ms by rewriting its layout height on
	 * every frame, then handles the message once the animation ends.
	 */
	final void animateRemove(final NotificationItemView view, final Message message, final int color) {
		final ViewGroup.LayoutParams lp = view.getLayoutParams();
		ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 0).setDuration(200);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				lp.height = (Integer) animation.getAnimatedValue();
				view.setLayoutParams(lp);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setClickable(true);
				message.setNewMessage(false);
				SubjectDetailActivity.startSubjectDetail(view.getContext(), message.getSubject(), color);
				// The index is looked up at this point instead of using the bound position,
				// because other rows may have been removed while this one was animating.
				int removeIndex = messages.indexOf(message);
				messages.remove(removeIndex);
				NotificationAdapter.this.notifyItemRemoved(removeIndex);
				EventBus.getDefault().post(new DeleteNotificationEvent(message));
			}
		});
		animator.start();
	}
}
