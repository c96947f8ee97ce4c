/*
 * Shows a countdown as a progress ring plus an MM:SS label. startCountDown stores the total,
 * cancels any pending ticks and calls setCountDownTextView. That method then reschedules itself
 * through handler messages with what == 1, roughly every 50 ms, until it reaches zero and notifies
 * the listener. stopCountDown and detaching from the window both drop pending ticks, and a stopped
 * countdown never notifies the listener.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.progressBar.DonutProgress;

public class CountDownProgressView extends RelativeLayout {

  private int totalDuration;
  private CountDownListener listener;
  DonutProgress donutProgress;
  TextView countDown;
  /**
   * Runs on the main looper, so ticks may touch views. msg.obj carries the remaining milliseconds
   * as a Long.
   */
  private final Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 1) {
        setCountDownTextView((Long) msg.obj);
      }
    }
  };

  public CountDownProgressView(Context context) {
    super(context);
    LayoutInflater.from(getContext()).inflate(R.layout.count_down_progress, this, true);
    ButterKnife.inject(this);

    donutProgress.setText("");
    // The large max gives the ring a fine step, since progress is scaled against
    // Integer.MAX_VALUE.
    donutProgress.setMax(Integer.MAX_VALUE);
  }

  public CountDownProgressView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(getContext()).inflate(R.layout.count_down_progress, this, true);
    ButterKnife.inject(this);

    donutProgress.setText("");
    donutProgress.setMax(Integer.MAX_VALUE);
  }

  public CountDownProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    LayoutInflater.from(getContext()).inflate(R.layout.count_down_progress, this, true);
    ButterKnife.inject(this);

    donutProgress.setText("");
    donutProgress.setMax(Integer.MAX_VALUE);
  }

  public void stopCountDown() {
    handler.removeMessages(1);
  }

  /**
   * @param remainingSeconds 倒计时总时间。单位秒。
   * @param totalDuration 进度条对应的总时长。单位秒。
   */
  public void startCountDown(int remainingSeconds, int totalDuration) {
    // totalDuration must be nonzero, because each tick divides by it.
    this.totalDuration = totalDuration;
    // Cancelling first stops a restart from running two tick chains at once.
    stopCountDown();
    setCountDownTextView(remainingSeconds * 1000L);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stopCountDown();
  }

  public void setCountDownListener(CountDownListener listener) {
    this.listener = listener;
  }

  final void setCountDownTextView(long millis) {
    // The long math avoids overflow. With a total of 60 s and 30000 ms left, MAX * 30000 / 60 /
    // 1000 is MAX / 2, so the ring shows half elapsed.
    final int progress = (int)( Integer.MAX_VALUE - (Integer.MAX_VALUE * millis / totalDuration / 1000 ));
    donutProgress.setProgress(progress);
    // The text changes only on whole seconds. Starting from a multiple of 1000 and stepping by 50,
    // every twentieth tick lands on one.
    if (millis % 1000 == 0) {
      // 125000 ms gives min 2 and sec 5, shown as "02:05".
      int min = (int) (millis / 1000 / 60);
      int sec = (int) (millis / 1000 % 60);
      final String timeString = String.format("%02d:%02d", min, sec);
      SpannableString spannableString = new SpannableString(timeString);

      // The three spans color the minutes (0-2), the colon (2-3) and the seconds (3-5) separately,
      // which assumes a five-character string.
      spannableString.setSpan(
          new ForegroundColorSpan(Color.parseColor("#ffd928")),
          0, //start index
          2, //end index
          Spannable.SPAN_INCLUSIVE_EXCLUSIVE//flags
      );
      spannableString.setSpan(
          new ForegroundColorSpan(Color.parseColor("#cccccc")),
          2, //start index
          3, //end index
          Spannable.SPAN_INCLUSIVE_EXCLUSIVE//flags
      );
      spannableString.setSpan(
          new ForegroundColorSpan(Color.parseColor("#ff4486")),
          3, //start index
          5, //end index
          Spannable.SPAN_INCLUSIVE_EXCLUSIVE//flags
      );
      countDown.setText(spannableString);
    }
    if (millis > 0) {
      // A normal step is 50 ms. With 30 ms left, next is 0 and the delay is 30, so the final tick
      // arrives exactly at zero and takes the else branch.
      final long next = Math.max(millis - 50, 0);
      handler.sendMessageDelayed(Message.obtain(handler, 1, next), millis - next);
    }
    else {
      //倒计时结束
      if (listener != null) {
        listener.onCountDownFinished();
      }
    }
  }

  public interface CountDownListener {
    public void onCountDownFinished();
  }
}
