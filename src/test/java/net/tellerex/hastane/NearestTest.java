/*
 * Checks the nearest-hospitals tab under Robolectric: the first rows with their km text, a pull
 * that reloads after the position changes, failed or data-less loads that toast and close both the
 * wait dialog and the pull, and the settings prompt when neither location provider is on. The pull
 * helper replays a raw touch drag on the list, so the pull-to-refresh view's own gesture handling
 * decides whether a refresh starts.
 */
package net.tellerex.hastane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tellerex.hastane.dialog.WaitDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NearestTest extends AppCase {

	/** A finger pulls the list down from its top and lets go. */
	static void pull(View list) {
		// Each event's time equals its y. The press is at y 0, then thirty moves 20 pixels apart
		// reach y 600, and the release comes there at time 620, all at x 50.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 0, 0));
		for (int y = 20; y <= 600; y += 20)
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 620, MotionEvent.ACTION_UP, 50, 600, 0));
	}

	@Test
	public void listsTheNearestWithKmAndPullReloadsFromTheNewPosition() throws Exception {
		MainActivity main = Start.launch();
		ListView list = Start.nearest(main);
		assertEquals("Hacettepe Üniversitesi Hastanesi  0.4 km", Start.row(list, 0));
		assertEquals("Ankara Eğitim ve Araştırma Hastanesi  1.8 km", Start.row(list, 1));
		// The adapter's count includes the list's header and footer views, so subtracting them
		// leaves exactly the 10 hospital rows.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		WaitDialog wait = shown(WaitDialog.class).get(0);
		assertFalse(wait.isShowing());

		Start.at(41.0082, 28.9784);
		pull(main.findViewById(R.id.ey_hastanelist));
		// The reload finishes later, so the test waits until the wrapped adapter has rows again
		// and the first is the new nearest hospital, instead of reading the old rows.
		Start.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0 && Start.row(list, 0).startsWith("Cerrahpaşa"));
		assertEquals("Cerrahpaşa Tıp Fakültesi Hastanesi  3.3 km", Start.row(list, 0));
	}

	@Test
	public void failedOrMalformedLoadsCloseTheWaitDialogAndThePullWithTheTranslatedToast() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The intent the splash screen started is reused for both MainActivity launches below; the
		// host is made unreachable before the first one.
		Intent next = Start.started();
		unreachable("hospitalinfo.example");
		Robolectric.buildActivity(MainActivity.class, next).setup();
		Start.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Verilere erişilemedi", ShadowToast.getTextOfLatestToast());
		WaitDialog wait = shown(WaitDialog.class).get(0);
		assertFalse(wait.isShowing());

		// With http.nonProxyHosts cleared, no host bypasses the HTTP proxy, so the second launch's
		// requests go through it and get the canned reply below.
		System.clearProperty("http.nonProxyHosts");
		server.answers.put("hospitalinfo.example/iphone/poi_data_list/", "{\"status\":0}");
		ShadowToast.reset();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Start.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Verilere erişilemedi", ShadowToast.getTextOfLatestToast());
		// Index 1 is the wait dialog of this second launch.
		assertFalse(shown(WaitDialog.class).get(1).isShowing());
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.ey_hastanelist);
		ShadowToast.reset();
		pull(list);
		Start.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(list.isRefreshing());
	}

	@Test
	public void noGpsAsksToOpenTheLocationSettingsAndEndsAPull() throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Robolectric.buildActivity(SplashActivity.class).setup();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Start.started()).setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Start.started().getAction());

		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.ey_hastanelist);
		pull(list);
		// A pull with no provider on shows a fresh alert instead of loading, and it must also end
		// the refresh.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != alert);
		assertFalse(list.isRefreshing());
	}

	@Test
	public void distancesRoundToOneDecimal() {
		// A delta of 0 demands the exact float. The cases cover rounding up, rounding down, 0.05
		// becoming 0.1 and 6.96 carrying to 7.
		assertEquals(3.5f, new EY_HastaneFragment().Round(3.456f, 1), 0);
		assertEquals(12.3f, new HastaneAraFragment().Round(12.345f, 1), 0);
		assertEquals(0.1f, new HaritadaGorFragment().Round(0.05f, 1), 0);
		assertEquals(7f, new HaritadaGorFragment().Round(6.96f, 1), 0);
	}
}
