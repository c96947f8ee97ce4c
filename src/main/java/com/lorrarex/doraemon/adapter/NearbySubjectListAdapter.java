/*
 * Builds a grid of nearby subjects for a RecyclerView: a header, a row that pairs an add-subject
 * button with the first subject, rows of two subjects, an optional last row with one subject, and
 * a footer that shows loading or retry. getItemViewType and getItemCount map adapter positions
 * onto the subjects list. onCreateViewHolder builds each row's view tree, and onBindViewHolder
 * reads the children back by index, so the two must add and read children in the same order.
 * Colors come from consecutive palette indices shifted by a random offset, and the footer's retry
 * asks the owning fragment to load subjects again.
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
import com.lorrarex.doraemon.api.model.LatLon;
import com.lorrarex.doraemon.api.model.Subject;
import com.lorrarex.doraemon.customview.NearbySubjectItemView;
import com.lorrarex.doraemon.customview.TextTextView;
import com.lorrarex.doraemon.customview.gif.GifImageView;
import com.lorrarex.doraemon.fragment.BaseSubjectListFragment;
import com.lorrarex.doraemon.fragment.SendSubjectFragment;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.util.ColorUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

public class NearbySubjectListAdapter extends BaseSubjectListAdapter {

	/**
	 * Palette shift picked once in the constructor, in the range 0 to color count minus 1, so
	 * colors stay the same on every rebind of this adapter but differ between adapters.
	 */
	private int randomOffset;
	/**
	 * Reference location handed to every item view through setLatLon before it is bound.
	 */
	private LatLon latLon;
	/**
	 * Owning fragment, used only by the footer's retry click.
	 */
	private BaseSubjectListFragment fragment;

	public NearbySubjectListAdapter(BaseSubjectListFragment fragment, LatLon latLon) {
		this.latLon = latLon;
		Random random = new Random();
		this.randomOffset = random.nextInt(ColorUtils.getColorCount());
		this.fragment = fragment;
	}

	/**
	 * View types must match getItemViewType: 0 header, 1 add button plus first subject, 2 pair, 3
	 * single, 4 footer. Any other type returns null.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		switch (viewType) {
			case 0: { // header
				LinearLayout rootLayout = new LinearLayout(viewGroup.getContext());
				rootLayout.setOrientation(LinearLayout.VERTICAL);
				rootLayout.setGravity(Gravity.CENTER);

				ImageView icon = new ImageView(viewGroup.getContext());
				icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				TextTextView titleTextView = new TextTextView(viewGroup.getContext());
				titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);

				// The icon is child 0 and the title is child 1, the indices the header bind reads.
				rootLayout.addView(icon, squareLayoutParams);
				rootLayout.addView(titleTextView, squareLayoutParams);
				rootLayout.setLayoutParams(singleLayoutParams);
				viewHolder = new RecyclerView.ViewHolder(rootLayout) {
				};
				break;
			}
			case 1: { // add button with the first subject
				LinearLayout rootLayout = new LinearLayout(viewGroup.getContext());
				rootLayout.setBackgroundResource(R.color.white);
				rootLayout.setOrientation(LinearLayout.VERTICAL);

				// The inflated add layout becomes child 0 and the subject view child 1, the order
				// the type 1 bind depends on.
				LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.subject_add_view, rootLayout);
				NearbySubjectItemView subjectView = new NearbySubjectItemView(viewGroup.getContext());
				rootLayout.addView(subjectView, squareLayoutParams);
				rootLayout.setLayoutParams(singleLayoutParams);
				viewHolder = new RecyclerView.ViewHolder(rootLayout) {
				};
				break;
			}
			case 2: { // two subjects
				LinearLayout rootLayout = new LinearLayout(viewGroup.getContext());
				rootLayout.setBackgroundResource(R.color.white);
				rootLayout.setOrientation(LinearLayout.VERTICAL);

				final NearbySubjectItemView leftSubjectView = new NearbySubjectItemView(viewGroup.getContext());
				final NearbySubjectItemView rightSubjectView = new NearbySubjectItemView(viewGroup.getContext());
				rootLayout.addView(leftSubjectView, squareLayoutParams);
				rootLayout.addView(rightSubjectView, squareLayoutParams);
				rootLayout.setLayoutParams(singleLayoutParams);
				viewHolder = new RecyclerView.ViewHolder(rootLayout) {
				};
				break;
			}
			case 3: { // single subject
				LinearLayout rootLayout = new LinearLayout(viewGroup.getContext());
				rootLayout.setBackgroundResource(R.color.white);
				rootLayout.setOrientation(LinearLayout.VERTICAL);

				NearbySubjectItemView subjectView = new NearbySubjectItemView(viewGroup.getContext());
				rootLayout.addView(subjectView, squareLayoutParams);
				rootLayout.setLayoutParams(singleLayoutParams);
				viewHolder = new RecyclerView.ViewHolder(rootLayout) {
				};
				break;
			}
			case 4: { // footer
				LinearLayout rootLayout = new LinearLayout(viewGroup.getContext());
				// The footer is only an empty container here, because its content is rebuilt on
				// every bind.
				rootLayout.setLayoutParams(new RecyclerView.LayoutParams(footerWidth, RecyclerView.LayoutParams.MATCH_PARENT));
				viewHolder = new RecyclerView.ViewHolder(rootLayout) {
				};
				break;
			}
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Each row takes two consecutive palette slots, and dataIndex points at the right-hand
		// subject of a pair. Example at position 2: colorIndex is 4 plus the offset, and dataIndex
		// 2 binds subjects 1 and 2, since position 1 already shows subject 0.
		int colorIndex = position * 2 + randomOffset;
		int dataIndex = (position - 1) * 2;
		switch (viewHolder.getItemViewType()) {
			case 0: {
				LinearLayout rootLayout = (LinearLayout) viewHolder.itemView;
				ImageView icon = (ImageView) rootLayout.getChildAt(0);
				TextTextView titleTextView = (TextTextView) rootLayout.getChildAt(1);
				icon.setImageResource(R.drawable.nearby);
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 37);
				titleTextView.setTextColor(rootLayout.getContext().getResources().getColor(R.color.black));
				titleTextView.setText(rootLayout.getContext().getResources().getString(R.string.nearby).toUpperCase());
				break;
			}
			case 1: {
				LinearLayout rootLayout = (LinearLayout) viewHolder.itemView;
				View addLayout = rootLayout.getChildAt(0);
				GradientDrawable drawable = new GradientDrawable();
				drawable.setColor(ColorUtils.getColor(colorIndex));
				drawable.setShape(GradientDrawable.RECTANGLE);
				// The add button is filled with the row's first color, so it and the first subject
				// (colorIndex + 1) take adjacent slots.
				ImageView addBackground = (ImageView) addLayout.findViewById(R.id.add_bg);
				addBackground.setImageDrawable(drawable);
				addLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 创建主题
						SoundHelper.getInstance().playSound(R.raw.click);
						// Sending needs a known location; without one, only a toast is shown.
						if (DoraemonLocationManager.getInstance().getLocation() != null) {
							// The send fragment is looked up by tag, so repeated taps show the one
							// already added instead of adding another.
							Fragment existFragment = ((Activity) v.getContext()).getFragmentManager().findFragmentByTag("nearby_send");
							if (existFragment == null) {
								SendSubjectFragment sendSubjectFragment = SendSubjectFragment.newInstance(null);
								((Activity) v.getContext()).getFragmentManager().beginTransaction().add(R.id.container, sendSubjectFragment, "nearby_send").commit();
							} else {
								((Activity) v.getContext()).getFragmentManager().beginTransaction().show(existFragment).commit();
							}
						} else {
							Toast.makeText(JupiterApplication.getAppContext(), R.string.cant_location, Toast.LENGTH_SHORT).show();
						}
					}
				});
				final NearbySubjectItemView subjectView = (NearbySubjectItemView) rootLayout.getChildAt(1);
				// With no subjects the row shows only the add button, because getItemCount still
				// produces this row for an empty list.
				if (!subjects.isEmpty()) {
					subjectView.setVisibility(View.VISIBLE);
					final Subject subject = subjects.get(0);
					final int actionColor = ColorUtils.getColor(colorIndex + 1);
					subjectView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(subjectView.getContext(), "click_nearby_subject");
							SoundHelper.getInstance().playSound(R.raw.click);
							SubjectDetailActivity.startSubjectDetail(v.getContext(), subject, actionColor);
						}
					});
					subjectView.setLatLon(latLon);
					subjectView.bind(subject, actionColor);
				} else {
					subjectView.setVisibility(View.GONE);
				}
				break;
			}
			case 2: {
				LinearLayout rootLayout = (LinearLayout) viewHolder.itemView;
				final NearbySubjectItemView leftSubjectView = (NearbySubjectItemView) rootLayout.getChildAt(0);
				// Pairs hold an odd index on the left and the next even index on the right:
				// subjects 1 and 2 at position 2, then 3 and 4 at position 3, and so on.
				final Subject leftSubject = subjects.get(dataIndex - 1);
				final int leftColor = ColorUtils.getColor(colorIndex);

				final Subject rightSubject = subjects.get(dataIndex);
				final int rightColor = ColorUtils.getColor(colorIndex + 1);
				leftSubjectView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(leftSubjectView.getContext(), "click_nearby_subject");
						SoundHelper.getInstance().playSound(R.raw.click);
						SubjectDetailActivity.startSubjectDetail(v.getContext(), leftSubject, leftColor);
					}
				});

				final NearbySubjectItemView rightSubjectView = (NearbySubjectItemView) rootLayout.getChildAt(1);
				rightSubjectView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(rightSubjectView.getContext(), "click_nearby_subject");
						SoundHelper.getInstance().playSound(R.raw.click);
						SubjectDetailActivity.startSubjectDetail(v.getContext(), rightSubject, rightColor);
					}
				});

				leftSubjectView.setLatLon(latLon);
				rightSubjectView.setLatLon(latLon);
				leftSubjectView.bind(leftSubject, leftColor);
				rightSubjectView.bind(rightSubject, rightColor);
				break;
			}
			case 3: {
				LinearLayout rootLayout = (LinearLayout) viewHolder.itemView;
				final NearbySubjectItemView subjectView = (NearbySubjectItemView) rootLayout.getChildAt(0);
				// A single row appears only for an even list size, where the last subject, index
				// size - 1, has no partner. Example with 4 subjects: position 3 gives dataIndex 4
				// and binds subject 3.
				final Subject subject = subjects.get(dataIndex - 1);
				final int actionColor = ColorUtils.getColor(colorIndex);

				subjectView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(subjectView.getContext(), "click_nearby_subject");
						SoundHelper.getInstance().playSound(R.raw.click);
						SubjectDetailActivity.startSubjectDetail(v.getContext(), subject, actionColor);
					}
				});
				subjectView.setLatLon(latLon);
				subjectView.bind(subject, actionColor);

				break;
			}
			case 4: {
				LinearLayout rootLayout = (LinearLayout) viewHolder.itemView;
				// The footer holder is reused, so the old loading or retry views are cleared
				// before new content is chosen.
				rootLayout.removeAllViews();
				rootLayout.setGravity(Gravity.CENTER);
				rootLayout.setOrientation(LinearLayout.VERTICAL);
				// On the last page, with no data, or after an error, no loading indicator is
				// shown. Only the error case adds the retry layout and its click handler.
				if (isLastPage || subjects.isEmpty() || hasError) {
					if (hasError) {
						LayoutInflater.from(rootLayout.getContext()).inflate(R.layout.retry_layout, rootLayout);
						rootLayout.setOnClickListener(this::onRetryClick);
					}
				} else {
					// show loading...
					GifImageView loadingView = new GifImageView(rootLayout.getContext());
					loadingView.setImageResource(R.drawable.loading_grey);
					rootLayout.addView(loadingView);
				}
			}
		}
	}

	/**
	 * Asks the owning fragment to load subjects again with a callback the fragment builds itself.
	 */
	private void onRetryClick(View view) {
		fragment.loadSubjects(false, fragment.createCallback(false));
	}

	/**
	 * Positions 0 and 1 are fixed, and the footer check comes before the single-row check. Example
	 * with 2 subjects: the count is 4, so position 2 equals count - 2 with an even size and
	 * becomes a single row, and position 3 is the footer.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else if (position == 1) {
			return 1;
		} else if (position == getItemCount() - 1) {
			return 4;
		} else if (position == getItemCount() - 2 && this.subjects.size() % 2 == 0) {
			return 3;
		} else {
			return 2;
		}
	}

	@Override
	public int getItemCount() {
		// One row for subject 0 plus one row per two remaining subjects, rounded up, then header
		// and footer. Examples: 0 subjects give ceil(0.5) + 2 = 3 rows, 3 subjects give 2 + 2 = 4,
		// and 4 subjects give 3 + 2 = 5.
		return (int) Math.ceil(((double) (subjects.size() + 1) / 2)) + 2;
	}
}
