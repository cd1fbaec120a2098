/*
 * Drives the map page. The test follows markers through the map view's child count, uses the city
 * spinner to move the camera, uses the type spinner to change the map type, and opens the detail
 * screen from an info window. The second test destroys MainActivity while requests are in flight
 * and checks that no toast appears afterwards.
 */
package net.tellerex.hastane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MapTest extends AppCase {

	@Test
	public void markersFollowTheCameraCitiesAndTypesAndAnInfoWindowOpensTheDetail() throws Exception {
		MainActivity main = Start.launch();
		MyMapFragment fragment = (MyMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map);
		GoogleMap map = fragment.getMap();
		// support-v4 wraps the map fragment's own view in a frame.
		ViewGroup mapView = (ViewGroup) ((ViewGroup) fragment.getView()).getChildAt(0);
		// The child count is how the test sees markers: 7 around the start position here, and 5
		// after the city change.
		Start.waitFor(() -> mapView.getChildCount() == 7);
		// The camera starts centred on the phone's latitude.
		assertEquals(LAT, map.getCameraPosition().target.latitude, 0);

		Spinner cities = (Spinner) main.findViewById(R.id.city_spinner);
		assertEquals("İl Seçiniz", ((TextView) cities.getSelectedView()).getText());
		// Position 3 of the city spinner is İzmir. Selecting it moves the camera to that city's
		// latitude and reloads the markers.
		cities.setSelection(3);
		Start.waitFor(() -> map.getCameraPosition().target.latitude == 38.4237 && mapView.getChildCount() == 5);

		assertEquals("İzmir", ((TextView) cities.getSelectedView()).getText());
		Spinner types = (Spinner) main.findViewById(R.id.Maptype_spinner);
		// Position 2 of the type spinner selects the satellite map.
		types.setSelection(2);
		Start.waitFor(() -> map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE);

		// Clicking the first image view, a marker, adds its info window as the last child of the
		// map view.
		views(mapView, ImageView.class).get(0).performClick();
		View window = mapView.getChildAt(mapView.getChildCount() - 1);
		assertEquals("Tepecik Eğitim ve Araştırma Hastanesi\nGaziler Cad. No:468 Yenişehir Konak/İzmir",
				((TextView) window.findViewById(R.id.title)).getText().toString());
		assertEquals("0 (232) 469 69 69", ((TextView) window.findViewById(R.id.snippet)).getText().toString());
		window.performClick();
		Intent opened = Start.started();
		assertEquals(HastaneDetayActivity.class.getName(), opened.getComponent().getClassName());
		// The info window opens the detail screen for hospital id 18.
		assertEquals(18, opened.getIntExtra("hastane_id", 0));
	}

	@Test
	public void answersArrivingAfterTheScreenIsGoneAreDropped() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, Start.started()).setup();
		MainActivity main = controller.get();
		SearchView search = (SearchView) tab(main, 1, R.id.searchtext);
		FragmentManager fragments = main.getSupportFragmentManager();
		// The hospital info host is made unreachable, so every request below fails.
		unreachable("hospitalinfo.example");
		// Clears the toasts from the launch so that only later ones count.
		ShadowToast.reset();
		((EY_HastaneFragment) fragments.findFragmentByTag("android:switcher:" + R.id.pager + ":0")).hastanelistThread(LAT, LNG);
		((HaritadaGorFragment) fragments.findFragmentByTag("android:switcher:" + R.id.pager + ":1")).hastanelistThread(LAT, LNG);
		// Both list loads and a search are started by hand, and the activity is destroyed before
		// their failed answers come back.
		search.setQuery("Ankara", true);
		controller.pause().stop().destroy();
		// waitFor(() -> true) only lets the app's background threads end and the main looper
		// drain.
		Start.waitFor(() -> true);
		// No toast means the failed answers were dropped instead of being reported on the
		// destroyed screen.
		assertNull(ShadowToast.getLatestToast());
	}
}
