/* Stand-in for Google Maps Android API v2 (a map renderer and service that cannot be had here): it keeps
 * the map's state and calls its listeners as the real map does, and draws no tiles. See README.md. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** The image that the map shows for a marker. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
