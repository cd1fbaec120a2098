/*
 * At construction, picks GPS if that provider is enabled, otherwise the network provider. If
 * either is enabled, it marks the tracker usable, takes that provider's last known fix and
 * subscribes for updates at most every 60 s or 10 m. onLocationChanged replaces the fix, and the
 * getters read it. If neither provider is enabled, canGetLocation stays false and
 * showSettingsAlert offers the system location settings.
 */
package net.tellerex.hastane.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Cihazin konumu: GPS ya da ag saglayicisindan (hangisi aciksa) son bilinen konum; nesne
 * yasadikca gelen guncellemeler de alinir.
 */
public class GPSTracker implements LocationListener {

	private final Context context;
	private boolean canGetLocation = false;
	private Location location;

	public GPSTracker(Context context) {
		this.context = context;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String provider = null;
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			provider = LocationManager.GPS_PROVIDER;
		else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			provider = LocationManager.NETWORK_PROVIDER;
		if (provider != null) {
			canGetLocation = true;
			// This can be null before any fix exists. The getters then return 0, so a reading of
			// 0,0 can also mean there is no fix yet.
			location = locationManager.getLastKnownLocation(provider);
			// Registers this object as the listener, so onLocationChanged keeps replacing location
			// while it lives.
			locationManager.requestLocationUpdates(provider, 60000, 10, this);
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}

	/**
	 * Konum kapaliysa kullaniciyi ayarlara yonlendirir.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle("GPS Ayarları");
		adb.setMessage("Konum servisi kapalı. Ayarlara gitmek ister misiniz?");
		adb.setPositiveButton("Ayarlar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Opens the location settings through the context given to the constructor.
				context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		adb.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		adb.show();
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
