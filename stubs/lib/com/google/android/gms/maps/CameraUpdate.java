/* Stand-in for Google Maps Android API v2 (a map renderer and service that cannot be had here): it keeps
 * the map's state and calls its listeners as the real map does, and draws no tiles. See README.md. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
