/*
 * Turns an incoming broadcast into a status-bar notification. When the extras contain n_title, it
 * posts a notification built from n_id, n_title and n_content that opens MainActivity when tapped.
 * Without n_title, nothing is shown, but the result code is still set to OK.
 */
package net.tellerex.hastane.model;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import net.tellerex.hastane.MainActivity;
import net.tellerex.hastane.R;

public class MyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing n_id makes getInt return 0, so such notifications share id 0.
		if (intent.getExtras().containsKey("n_title"))
			addNotification(context, intent,
					intent.getExtras().getInt("n_id"),
					intent.getExtras().getString("n_title"),
					intent.getExtras().getString("n_content"));

		setResultCode(Activity.RESULT_OK);
	}

	private void addNotification(Context context, Intent intent, int nid,
			String title, String message) {
        // Uses request code 0 with no flags, so every notification tapped opens a plain
        // MainActivity intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), 0);


		// The vibration pattern alternates off and on times in milliseconds: wait 100, vibrate
		// 200, pause 100, vibrate 500.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setOnlyAlertOnce(true)
				.setVibrate(new long[] { 100, 200, 100, 500 });
        builder.setContentIntent(contentIntent);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Notifying with an id already in use replaces that notification instead of adding
		// another.
		nm.notify(nid, builder.getNotification());

	}

}
