/*
 * Drives the search tab's SearchView through a rejected short query and punctuation stripped from
 * a query. It also covers two matching rows with name and km, a row click passing hospital_id, an
 * emptied query clearing the list, and a data-less reply that toasts and closes the wait dialog.
 */
package net.tellerex.hastane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import net.tellerex.hastane.dialog.WaitDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppCase {

	@Test
	public void shortQueriesAreRefusedAndANamePartListsItsHospitals() throws Exception {
		MainActivity main = Start.launch();
		SearchView search = (SearchView) tab(main, 2, R.id.searchtext);
		assertTrue(shadowOf((WebView) main.findViewById(R.id.HSF_reklam_view)).getLastLoadDataWithBaseURL().data.contains("view=android_hastane_search"));
		ListView list = (ListView) main.findViewById(R.id.searchlist);
		// Submitting "a.n" must toast at once and leave the list with no adapter at all.
		search.setQuery("a.n", true);
		assertEquals("En az üç karakter girmelisiniz", ShadowToast.getTextOfLatestToast());
		assertNull(list.getAdapter());

		search.setQuery("Şehir!", true);
		// The "!" is gone from the shown query before the search runs.
		assertEquals("Şehir", search.getQuery().toString());
		Start.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
		TextView first = (TextView) list.getChildAt(0).findViewById(R.id.text1);
		assertEquals("Ankara Şehir Hastanesi", first.getText());
		assertEquals("9.3 km", ((TextView) list.getChildAt(0).findViewById(R.id.kmtext)).getText());
		assertEquals("Bursa Şehir Hastanesi", ((TextView) list.getChildAt(1).findViewById(R.id.text1)).getText());

		((View) first.getParent()).performClick();
		assertEquals(1, Start.started().getIntExtra("hastane_id", 0));

		// Setting an empty query without submitting still clears the rows.
		search.setQuery("", false);
		Start.waitFor(() -> list.getChildCount() == 0);

		server.answers.put("hospitalinfo.example/iphone/poi_data_search/", "{\"status\":0}");
		search.setQuery("Ankara", true);
		Start.waitFor(() -> "Verilere erişilemedi".equals(ShadowToast.getTextOfLatestToast()));
		// The newest wait dialog is the one this failed search opened.
		assertFalse(shown(WaitDialog.class).get(shown(WaitDialog.class).size() - 1).isShowing());
	}
}
