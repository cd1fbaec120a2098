/*
 * Checks the rating prompt over successive MainActivity creations: none on the second, one titled
 * with the app label on the third, whose Rate button opens the store page, and none afterwards.
 */
package net.tellerex.hastane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class RateTest extends AppCase {

	@Test
	public void theThirdLaunchAsksForARatingAndARatingStopsIt() throws Exception {
		// Start.launch counts as the first launch, so the next creation is the second.
		Start.launch();
		Robolectric.buildActivity(MainActivity.class).create();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Robolectric.buildActivity(MainActivity.class).create();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate En Yakın Hastane", shadowOf(ask).getTitle());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("market://details?id=net.tellerex.hastane", Start.started().getDataString());

		// The reset makes the null check below see only dialogs from the next creation; after Rate
		// it, no prompt may appear.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class).create();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
