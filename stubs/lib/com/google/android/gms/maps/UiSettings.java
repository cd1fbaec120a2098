/* Stand-in for Google Maps Android API v2 (a map renderer and service that cannot be had here): it keeps
 * the map's state and calls its listeners as the real map does, and draws no tiles. See README.md. */
package com.google.android.gms.maps;

public final class UiSettings {
	boolean zoomControlsEnabled = true, zoomGesturesEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}
}
