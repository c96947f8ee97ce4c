/*
 * Handles push messages that carry a comment. If an activity is open, it posts a sticky event on
 * the EventBus and may play a sound. Otherwise, when push is enabled, it shows a system
 * notification that opens the subject's detail screen.
 */
package com.lorrarex.doraemon.receiver.processor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorrarex.doraemon.JupiterApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.SubjectDetailActivity;
import com.lorrarex.doraemon.api.model.PushMessage;
import com.lorrarex.doraemon.event.NotificationEvent;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.SoundHelper;

import de.greenrobot.event.EventBus;

public class SubjectDetailPushProcessor implements PushProcessor {

    @Override
    public boolean process(PushMessage message, Context context) throws Exception {
        // Returning false leaves messages without a comment to the controller's next processor.
        if (message.getComment() == null) {
            return false;
        }
        // When an activity is current, no system notification is shown, and the sound here ignores
        // the sound setting, checking only the message's quiet flag.
        if (JupiterApplication.getCurrentActivity() != null) {
            NotificationEvent event = new NotificationEvent(message);
            // Sticky, so a subscriber that registers after the post still receives the latest
            // event.
            EventBus.getDefault().postSticky(event);
            if (!message.isQuiet()) {
                SoundHelper.getInstance().playSound(R.raw.push);
            }
        } else if (Config.isPushEnabled()) {
            long subjectId = message.getComment().getSubjectId();
            Intent intent = new Intent(context, SubjectDetailActivity.class);
            intent.putExtra("subjectId", subjectId);
            // The subject id, cast to int, serves as both request code and notification id, so a
            // second push for the same subject replaces the earlier notification;
            // FLAG_UPDATE_CURRENT refreshes the extras of the existing PendingIntent.
            PendingIntent pending = PendingIntent.getActivity(context, (int) subjectId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pending)
                    .setContentTitle(message.getTitle())
                    .setContentText(message.getBody())
                    .setAutoCancel(true);
            // The notification sound needs both the user setting and a non-quiet message; it is
            // addressed as a raw resource through an android.resource URI.
            if (Config.isSoundEnabled() && !message.isQuiet()) {
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.push));
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify((int) subjectId, builder.getNotification());
        }
        // True even when push is disabled, so the message counts as handled and no later processor
        // sees it.
        return true;
    }

}
