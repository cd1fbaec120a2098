/*
 * A map fragment that can drop one hospital pin on its map.
 */
package net.tellerex.hastane;

import android.graphics.Bitmap;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import net.tellerex.hastane.model.Constant;
import net.tellerex.hastane.model.Hastane;

public class MyMapFragment extends SupportMapFragment {
	/**
	 * Places the marker at the hospital's coordinates with the given bitmap as its icon. The title
	 * holds the name and address on two lines, and the snippet holds the masked phone number.
	 */
	public Marker placeMarker(Hastane hastane, Bitmap pinTopBitmap) {
		return getMap().addMarker(new MarkerOptions().position(new LatLng(hastane.getGLat(), hastane.getGLng())).title(hastane.getName() + "\n" + hastane.getAdres()).snippet(Constant.phoneNumberMask( hastane.getPhone())).icon(BitmapDescriptorFactory.fromBitmap(pinTopBitmap)));
	}
}
