/*
 * Follows one hospital from the nearest list to its detail screen. The third TextView in the list
 * is the name of the hospital with id 2, and tapping its parent row starts HastaneDetayActivity.
 * The test builds that activity from the captured intent and checks its title, address, distance,
 * masked first number and hidden second number.
 */
package net.tellerex.hastane;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DetailTest extends AppCase {

	@Test
	public void aRowOpensItsHospitalWhoseNumberDialsAndIsRecorded() throws Exception {
		MainActivity main = Start.launch();
		TextView name = views(Start.nearest(main), TextView.class).get(2);
		assertEquals("Hacettepe Üniversitesi Hastanesi", name.getText());
		((View) name.getParent()).performClick();

		Intent opened = Start.started();
		assertEquals(2, opened.getIntExtra("hastane_id", 0));
		HastaneDetayActivity detay = Robolectric.buildActivity(HastaneDetayActivity.class, opened).setup().get();
		assertEquals("Hacettepe Üniversitesi Hastanesi", detay.getTitle());
		assertEquals("Sıhhiye Mah. Hacettepe Kampüsü Altındağ/Ankara", ((TextView) detay.findViewById(R.id.detay_adres)).getText());
		assertEquals("0.4 km", ((TextView) detay.findViewById(R.id.detay_distance)).getText());
		TextView phone = (TextView) detay.findViewById(R.id.detay_phone);
		assertEquals("0 (312) 305 10 00", phone.getText());
		// The second phone extra is empty for this hospital, so its view is GONE.
		assertEquals(View.GONE, detay.findViewById(R.id.detay_phone2).getVisibility());

		phone.performClick();
		Intent dial = Start.started();
		assertEquals(Intent.ACTION_DIAL + " tel:03123051000", dial.getAction() + " " + dial.getData());
		// waitFor runs until the background POST has reached the server with exactly these form
		// fields in this order.
		Start.waitFor(() -> server.calls.contains("hastane_id=2&phone=03123051000"));

		TextView map = (TextView) detay.findViewById(R.id.detay_map);
		assertEquals("Haritada Gör", map.getText());
		map.performClick();
		// The geo URI is built from the lat and lng extras.
		assertEquals("geo:39.933,32.864", Start.started().getDataString());
	}
}
