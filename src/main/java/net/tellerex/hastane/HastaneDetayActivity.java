/*
 * Shows one hospital from the extras of the intent that opened it: the name as title and text, the
 * address, the distance with a " km" suffix, up to three phone numbers and a map button. Each
 * non-empty number is shown masked. Tapping a number opens the dialer with the raw number, then a
 * new thread posts the hospital id and number through GetDataMssql.getdataresult_par. The map
 * button opens a geo: URI built from the lat and lng extras.
 */
package net.tellerex.hastane;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import net.tellerex.hastane.abstract_class.GetDataMssql;
import net.tellerex.hastane.model.Constant;

/**
 * Hastane detayi: listelerden ve haritadan gelen extras ile ad, adres, uzaklik ve telefonlar
 * gosterilir. Numaraya dokununca arama ekrani acilir ve arama sunucuya kaydedilir.
 */
public class HastaneDetayActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hastane_detay_layout);
		// The intent must carry extras, and the click listeners below keep this Bundle to read the
		// number and the coordinates later.
		final Bundle extras = getIntent().getExtras();
		final int hastane_id = extras.getInt("hastane_id");
		setTitle(extras.getString("name"));
		((TextView) findViewById(R.id.detay_name)).setText(extras.getString("name"));
		((TextView) findViewById(R.id.detay_adres)).setText(extras.getString("adres"));
		((TextView) findViewById(R.id.detay_distance)).setText(extras.getFloat("distance") + " km");

		// phones[i] goes with phone_views[i], so both arrays must keep the same length and order.
		String[] phones = { "phone", "phone2", "phone3" };
		int[] phone_views = { R.id.detay_phone, R.id.detay_phone2, R.id.detay_phone3 };
		for (int i = 0; i < phones.length; i++) {
			final String phone = extras.getString(phones[i]);
			TextView phone_text = (TextView) findViewById(phone_views[i]);
			// An absent key yields null here rather than "", so each of the three phone keys must
			// be present.
			if (phone.length() == 0) {
				phone_text.setVisibility(View.GONE);
				continue;
			}
			phone_text.setText(Constant.phoneNumberMask(phone));
			phone_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialer gets the unmasked digits, for example tel:03123051000, while the
					// view shows the masked form.
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
					addCall(hastane_id, phone);
				}
			});
		}

		Button map = (Button) findViewById(R.id.detay_map);
		map.setText(Constant.translate("map_view"));
		map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + extras.getDouble("lat") + "," + extras.getDouble("lng"))));
			}
		});
	}

	// Aramayi sunucuya kaydeden Thread
	void addCall(final int hastane_id, final String phone) {
		// Each tap gets its own thread, which keeps the blocking POST off the UI thread; the reply
		// body, or "" on failure, is discarded.
		new Thread() {
			public void run() {
				String[] dataname = { "hastane_id", "phone" };
				String[] data = { hastane_id + "", phone };
				GetDataMssql.getdataresult_par(Constant.add_call, dataname, data);
			}
		}.start();
	}
}
