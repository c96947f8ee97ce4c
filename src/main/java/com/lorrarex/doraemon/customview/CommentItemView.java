/*
 * Shows one comment as a bubble with its text, its location, a round number badge, a background
 * image and one tail on the left or the right. Each constructor inflates the comment layout into
 * this view and then injects the fields. bindComment fills the text, caps the widths and measures
 * the container so the background can be sized to it. It then picks a background image from the
 * line count and the text hash, and hands the measured height to layoutTail. Both the background
 * variant and the tail placement come from the text's hashCode, so the same text always gets the
 * same look.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.JupiterApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.Comment;
import com.lorrarex.doraemon.util.SystemUtils;

public class CommentItemView extends RelativeLayout {

  private static final int mineMaxWidth;
  private static final int otherMaxWidth;

  static {
    // Runs once per process, so every instance shares these two caps and they follow the screen
    // width at class load. With a 1080 px screen, reservedWidth 100 and rightMargin 20, mine is
    // 720 - 120 = 600 and other is 918 - 120 = 798.
    int reservedWidth =
        JupiterApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.comment_padding)
            + JupiterApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.comment_number_size)
            + JupiterApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.comment_text_left_margin);
    int rightMargin = JupiterApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.comment_padding);
    // Multiplying before dividing keeps integer precision, for example 1080 * 2 / 3 = 720.
    mineMaxWidth = SystemUtils.getScreenWidth() * 2 / 3 - reservedWidth - rightMargin;
    otherMaxWidth = (int) (SystemUtils.getScreenWidth() * 0.85f) - reservedWidth - rightMargin;
  }

  ImageView backgroundImageView;
  RelativeLayout commentContainer;
  TextView numberTextView;
  TextView commentTextView;
  TextView locationTextView;
  ImageView leftTailView;
  ImageView rightTailView;

  public CommentItemView(Context context) {
    super(context);
    // Inflation must come before inject, or findRequiredView has no children to find.
    LayoutInflater.from(getContext()).inflate(R.layout.comment, this, true);
    ButterKnife.inject(this);
  }

  public CommentItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(getContext()).inflate(R.layout.comment, this, true);
    ButterKnife.inject(this);
  }

  public CommentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    LayoutInflater.from(getContext()).inflate(R.layout.comment, this, true);
    ButterKnife.inject(this);
  }

  public void bindComment(Comment comment, int color) {
    commentTextView.setText(comment.getText());
    locationTextView.setText(comment.getLocationName());
    final boolean mine = comment.isMine();

    final GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setColor(color);
    gradientDrawable.setShape(GradientDrawable.OVAL);

    // Index 0 gets a fixed drawable and no number. Any other index gets an oval in the given color
    // with the index printed on it.
    if (comment.getUserIndex() == 0) {
      numberTextView.setBackgroundResource(R.drawable.subject_owner);
      numberTextView.setText("");
    }
    else {
      numberTextView.setBackgroundDrawable(gradientDrawable);
      numberTextView.setText(String.valueOf(comment.getUserIndex()));
    }

    // The caps are set before measuring, so text wraps and the measured size reflects that
    // wrapping.
    commentTextView.setMaxWidth(mine ? mineMaxWidth : otherMaxWidth);
    locationTextView.setMaxWidth(mine ? mineMaxWidth : otherMaxWidth);

    // Both specs are UNSPECIFIED, so the container takes its natural size, bounded only by the
    // text max widths.
    int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    commentContainer.measure(w, h);
    // The background is sized to the measured container, so the image stretches to fit the bubble.
    backgroundImageView.getLayoutParams().width = commentContainer.getMeasuredWidth();
    backgroundImageView.getLayoutParams().height = commentContainer.getMeasuredHeight();

    // This relies on the measure above having built the text layout.
    final int lineCount = commentTextView.getLayout().getLineCount();

    //layout background
    if (lineCount <= 2) {
      // abs(hash) % 3 + 1 picks variant 1 to 3. A hash of 7 gives 7 % 3 + 1 = 2, so the image is
      // comment_small_2. The big case uses % 2 and so has only two variants.
      backgroundImageView.setImageResource(getResources().getIdentifier("comment_small_" + (Math.abs(comment.getText().hashCode()) % 3 + 1), "drawable", JupiterApplication.getAppContext().getPackageName()));
    }
    else if (lineCount > 2 && lineCount <= 4) {
      backgroundImageView.setImageResource(getResources().getIdentifier("comment_middle_" + (Math.abs(comment.getText().hashCode()) % 3 + 1), "drawable", JupiterApplication.getAppContext().getPackageName()));
    }
    else {
      backgroundImageView.setImageResource(getResources().getIdentifier("comment_big_" + (Math.abs(comment.getText().hashCode()) % 2 + 1), "drawable", JupiterApplication.getAppContext().getPackageName()));
    }

    layoutTail(comment.getText(), commentContainer.getMeasuredHeight(), mine);
  }

  /**
   * Shows only the tail for the comment's side: the right tail for mine, the left otherwise.
   * abs(hash) % 3 places it near the top (0), the middle (1) or the bottom (2) of the body. The
   * unused alignment rule is reset to 0 because the layout params are reused each time the view is
   * bound.
   */
  private void layoutTail(String text, int height, boolean mine) {

    final RelativeLayout.LayoutParams layoutParams;

    if (mine) {
      leftTailView.setVisibility(View.GONE);
      rightTailView.setVisibility(View.VISIBLE);
      layoutParams = (LayoutParams) rightTailView.getLayoutParams();
    }
    else {
      leftTailView.setVisibility(View.VISIBLE);
      rightTailView.setVisibility(View.GONE);
      layoutParams = (LayoutParams) leftTailView.getLayoutParams();
    }

    final int hashCode = Math.abs(text.hashCode());
    switch (hashCode % 3) {
      case 0:
        // With height 240 the fixed height is 40, so topMargin = hash % 40 + 15, which falls
        // between 15 and 54. A hash of 100 gives 20 + 15 = 35.
        final int topTailFixedHeight = height / 6;
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.body);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);

        layoutParams.topMargin = hashCode % topTailFixedHeight + height / 16;
        if (mine) {
          // The horizontal margin is negative, and it grows more negative as topMargin drops below
          // the fixed height. With the numbers above it is -dp(13) - (40 - 35) / 2, which is
          // -dp(13) - 2.
          layoutParams.leftMargin = -SystemUtils.dpToPx(13.0f) - (topTailFixedHeight - layoutParams.topMargin) / 2;
          rightTailView.setImageResource(R.drawable.comment_tail_right_top);
        }
        else {
          layoutParams.rightMargin = -SystemUtils.dpToPx(13.0f) - (topTailFixedHeight - layoutParams.topMargin) / 2;
          leftTailView.setImageResource(R.drawable.comment_tail_left_top);
        }

        break;
      case 1:
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.body);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);

        // The middle tail starts a quarter of the way down. With height 240, a tail height of 30
        // and a hash of 100, the margin is 100 % (120 - 30) + 60 = 70.
        layoutParams.topMargin = hashCode % (height / 2 - getResources().getDimensionPixelSize(R.dimen.comment_tail_height)) + height / 4;
        if (mine) {
          layoutParams.leftMargin = -SystemUtils.dpToPx(10.0f);
          rightTailView.setImageResource(R.drawable.comment_tail_right_middle);
        }
        else {
          layoutParams.rightMargin = -SystemUtils.dpToPx(10.0f);
          leftTailView.setImageResource(R.drawable.comment_tail_left_middle);
        }

        break;
      default:
        final int bottomTailFixedHeight = height / 6;
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.body);

        // Mirrors the top case but measures up from the body's bottom edge.
        layoutParams.bottomMargin = hashCode % bottomTailFixedHeight + height / 16;
        if (mine) {
          layoutParams.leftMargin = -SystemUtils.dpToPx(13.0f) - (bottomTailFixedHeight - layoutParams.bottomMargin) / 2;
          rightTailView.setImageResource(R.drawable.comment_tail_right_bottom);
        }
        else {
          layoutParams.rightMargin = -SystemUtils.dpToPx(13.0f) - (bottomTailFixedHeight - layoutParams.bottomMargin) / 2;
          leftTailView.setImageResource(R.drawable.comment_tail_left_bottom);
        }

        break;
    }
  }
}
