/*
 * Binds and unbinds the eight child views of a NotificationItemView. inject looks up each id in
 * the source through the Finder and stores the view in the matching package-private field. reset
 * sets the same fields back to null.
 */
package com.lorrarex.doraemon.customview;

import android.widget.ImageView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

// 由Butter Knife生成
public class NotificationItemView$$ViewInjector {
  /**
   * findRequiredView fails with the given field description when an id is missing from source, so
   * the layout must contain every id listed. deleteNotification is stored as a plain View and the
   * others are cast to their widget types.
   */
  public static void inject(ButterKnife.Finder finder, final NotificationItemView target, Object source) {
    target.messageImg = (ImageView) finder.findRequiredView(source, R.id.message_img, "field 'messageImg'");
    target.messageMask = (ImageView) finder.findRequiredView(source, R.id.message_mask, "field 'messageMask'");
    target.newMessage = (ImageView) finder.findRequiredView(source, R.id.new_message, "field 'newMessage'");
    target.messageTitle = (android.widget.TextView) finder.findRequiredView(source, R.id.message_title, "field 'messageTitle'");
    target.time = (android.widget.TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
    target.timeText = (android.widget.TextView) finder.findRequiredView(source, R.id.time_text, "field 'timeText'");
    target.messageContent = (android.widget.TextView) finder.findRequiredView(source, R.id.message_content, "field 'messageContent'");
    target.deleteNotification = finder.findRequiredView(source, R.id.delete_notification, "field 'deleteNotification'");
  }

  public static void reset(NotificationItemView target) {
    target.messageImg = null;
    target.messageMask = null;
    target.newMessage = null;
    target.messageTitle = null;
    target.time = null;
    target.timeText = null;
    target.messageContent = null;
    target.deleteNotification = null;
  }
}
