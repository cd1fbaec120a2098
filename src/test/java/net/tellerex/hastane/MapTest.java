package net.tellerex.hastane;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;

public class MapTest extends AppCase {

	@Test
	public void markersFollowTheCameraCitiesAndTypesAndAnInfoWindowOpensTheDetail() throws Exception {
		MainActivity main = Start.launch();
		MyMapFragment fragment = (MyMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map);
		GoogleMap map = fragment.getMap();
		// support-v4 wraps the map fragment's own view in a frame.
		ViewGroup mapView = (ViewGroup) ((ViewGroup) fragment.getView()).getChildAt(0);
		Start.waitFor(() -> mapView.getChildCount() == 7);
		assertEquals(LAT, map.getCameraPosition().target.latitude, 0);

		Spinner cities = (Spinner) main.findViewById(R.id.city_spinner);
		assertEquals("İl Seçiniz", ((TextView) cities.getSelectedView()).getText());
		cities.setSelection(3);
		Start.waitFor(() -> map.getCameraPosition().target.latitude == 38.4237 && mapView.getChildCount() == 5);

		assertEquals("İzmir", ((TextView) cities.getSelectedView()).getText());
		Spinner types = (Spinner) main.findViewById(R.id.Maptype_spinner);
		types.setSelection(2);
		Start.waitFor(() -> map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE);

		views(mapView, ImageView.class).get(0).performClick();
		View window = mapView.getChildAt(mapView.getChildCount() - 1);
		assertEquals("Tepecik Eğitim ve Araştırma Hastanesi\nGaziler Cad. No:468 Yenişehir Konak/İzmir",
				((TextView) window.findViewById(R.id.title)).getText().toString());
		assertEquals("0 (232) 469 69 69", ((TextView) window.findViewById(R.id.snippet)).getText().toString());
		window.performClick();
		Intent opened = Start.started();
		assertEquals(HastaneDetayActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(18, opened.getIntExtra("hastane_id", 0));
	}
}
