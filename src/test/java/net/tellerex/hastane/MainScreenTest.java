/*
 * Checks MainActivity's language menu and its back-press dialog, both with a working network and
 * with none.
 */
package net.tellerex.hastane;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SubMenu;

import com.android.internal.view.menu.ActionMenuItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MainScreenTest extends AppCase {

	@Test
	public void languageMenuRestartsInEnglishAndBackAsksInIt() throws Exception {
		MainActivity main = Start.launch();
		// The first action menu item view in the decor is the language item, labelled with the
		// current language code.
		ActionMenuItemView dil = views(main.getWindow().getDecorView(), ActionMenuItemView.class).get(0);
		assertEquals("TR", dil.getText());
		SubMenu languages = dil.getItemData().getSubMenu();
		// The submenu lists four languages in this order, so item 1 is English.
		assertEquals("Türkçe English Русский فارسی", languages.getItem(0).getTitle() + " " + languages.getItem(1).getTitle()
				+ " " + languages.getItem(2).getTitle() + " " + languages.getItem(3).getTitle());
		// Choosing English starts MainActivity anew, and the test builds it from that intent to
		// read the translated tab titles.
		languages.performIdentifierAction(languages.getItem(1).getItemId(), 0);

		MainActivity english = Robolectric.buildActivity(MainActivity.class, Start.started()).setup().get();
		assertEquals("The Nearest Hospital", english.getSupportActionBar().getTabAt(0).getText());
		assertEquals("Map View", english.getSupportActionBar().getTabAt(1).getText());
		assertEquals("Search Hospital", english.getSupportActionBar().getTabAt(2).getText());
		assertEquals("About", english.getSupportActionBar().getTabAt(3).getText());

		// Back asks for confirmation in the selected language, with Yes and No buttons.
		english.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to close The Nearest Hospital application?", shadowOf(ask).getMessage());
		assertEquals("Yes", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals("No", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
	}

	@Test
	public void noConnectionShowsTheWarningAndBackAndTheLanguageMenuStillWork() throws Exception {
		// The splash runs while the network is still up, and the intent it starts is held back.
		// Only after that are mobile and Wi-Fi marked disconnected, so MainActivity alone sees no
		// connection.
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = Start.started();
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		// The static close_hashmap is set to null before MainActivity is created, so the activity
		// starts without whatever an earlier run left in it.
		MainActivity.close_hashmap = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("İnternet bağlantısı bulunamadı.", shadowOf(warning).getMessage());
		// After the warning is cancelled the screen must still respond: back shows the Turkish
		// close question, and choosing English still starts MainActivity.
		warning.cancel();

		main.onBackPressed();
		assertEquals("En Yakın Hastane uygulamasını kapatmak istediğinize emin misiniz ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		SubMenu languages = views(main.getWindow().getDecorView(), ActionMenuItemView.class).get(0).getItemData().getSubMenu();
		languages.performIdentifierAction(languages.getItem(1).getItemId(), 0);
		assertEquals(MainActivity.class.getName(), Start.started().getComponent().getClassName());
	}
}
