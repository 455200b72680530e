/*
 * Turns a push broadcast into a system notification that opens DetailActivity for one article. It
 * acts only when the notification setting in SharedPreferencesUtils is on and the intent action
 * matches. It then reads the title, alert text, channelId and articleId from the JSON held in the
 * extra com.avos.avoscloud.Data. Any failure along the way is caught and printed, so a bad payload
 * shows nothing instead of crashing the receiver.
 */
package com.melvolia.southmoney.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.avos.avoscloud.AVOSCloud;
import com.melvolia.southmoney.R;
import com.melvolia.southmoney.activity.DetailActivity;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;

import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {
    private static final String TAG = NotificationReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            // The setting is read first, so when notifications are off the action is never
            // touched. A null action throws here and ends in the catch block.
            if (SharedPreferencesUtils.getKeyNotification() &&
                    intent.getAction().equals("com.melvolia.southmoney")) {
                JSONObject json = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
                String title = json.getString("title");
                String alert = json.getString("alert");
                // getInt throws if a key is missing or not numeric. For example, a payload without
                // articleId ends in the catch block and no notification appears.
                int channelId = json.getInt("channelId");
                int articleId = json.getInt("articleId");

                Intent resultIntent = new Intent(AVOSCloud.applicationContext, DetailActivity.class);
                resultIntent.putExtra("channelId", channelId);
                resultIntent.putExtra("articleId", articleId);
                resultIntent.putExtra("title", title);
                // The login kind is read when the push arrives, not when the user taps the
                // notification.
                resultIntent.putExtra("isLoginBeforeComment", SharedPreferencesUtils.getKeyLogin());
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
                // its extras, so the pending tap opens the latest article.
                PendingIntent pendingIntent = PendingIntent.getActivity(AVOSCloud.applicationContext, 0, resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(AVOSCloud.applicationContext)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(title)
                                .setContentText(alert)
                                .setTicker(alert);
                mBuilder.setContentIntent(pendingIntent);
                mBuilder.setAutoCancel(true);
                // A fixed id makes each new push replace the earlier notification instead of
                // adding another one.
                int mNotificationId = 10086;
                NotificationManager mNotifyMgr =
                        (NotificationManager) AVOSCloud.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr.notify(mNotificationId, mBuilder.build());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
