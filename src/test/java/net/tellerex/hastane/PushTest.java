/*
 * Broadcasts a push message with the GCM receive action to the application, then reads what the
 * notification manager holds. A message without n_title posts nothing, and one with it posts
 * notification 7, built from its title and content.
 */
package net.tellerex.hastane;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppCase {

	static void push(Application app, String title) {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.putExtra("n_id", 7);
		if (title != null)
			message.putExtra("n_title", title);
		message.putExtra("n_content", "Yeni hastaneler eklendi");
		app.sendBroadcast(message);
		// Idling the main looper delivers the broadcast to its receiver before the test inspects
		// the notifications.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aMessageWithATitleIsNotifiedAndOpensTheMainScreen() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		push(app, null);
		assertEquals(0, shadowOf(manager).getAllNotifications().size());

		push(app, "Duyuru");
		Notification notification = shadowOf(manager).getNotification(7);
		assertEquals("Duyuru", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Yeni hastaneler eklendi", notification.extras.getString(Notification.EXTRA_TEXT));
		// The content intent is a PendingIntent; its shadow gives back the wrapped Intent, which
		// must target MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
