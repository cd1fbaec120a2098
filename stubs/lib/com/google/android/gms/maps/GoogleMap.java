/* Stand-in for Google Maps Android API v2 (a map renderer and service that cannot be had here): it keeps
 * the map's state and calls its listeners as the real map does, and draws no tiles. See README.md. */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The map shown in a SupportMapFragment's view. Each marker stands in that view as a small image
 * view of its icon's size, side by side along the view's top; a tap on it shows the marker's info
 * window below that row and moves the camera to the marker, and a tap on the window calls the info
 * window click listener.
 */
public final class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final FrameLayout view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private int mapType = MAP_TYPE_NORMAL;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private boolean myLocationEnabled;
	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraChangeListener onCameraChangeListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	/** The size of the row of markers along the view's top. */
	private int markersWidth, markersHeight;

	GoogleMap(FrameLayout view) {
		this.view = view;
	}

	public final Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options);
		ImageView pin = new ImageView(view.getContext());
		Bitmap icon = options.getIcon().getBitmap();
		pin.setImageBitmap(icon);
		pin.setContentDescription(options.getTitle());
		pin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfoWindow(marker);
			}
		});
		FrameLayout.LayoutParams place = new FrameLayout.LayoutParams(icon.getWidth(), icon.getHeight());
		place.leftMargin = markersWidth;
		markersWidth += icon.getWidth();
		markersHeight = Math.max(markersHeight, icon.getHeight());
		view.addView(pin, place);
		return marker;
	}

	/** Removes the markers and any info window. */
	public final void clear() {
		view.removeAllViews();
		markersWidth = markersHeight = 0;
	}

	public final int getMapType() {
		return mapType;
	}

	public final void setMapType(int type) {
		mapType = type;
	}

	public final CameraPosition getCameraPosition() {
		return camera;
	}

	/** Moves the camera; once the move ends, the camera change listener hears of it on the main thread. */
	public final void animateCamera(CameraUpdate update) {
		camera = update.position;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onCameraChangeListener != null)
					onCameraChangeListener.onCameraChange(camera);
			}
		});
	}

	public final UiSettings getUiSettings() {
		return uiSettings;
	}

	public final void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	private void showInfoWindow(final Marker marker) {
		View window = infoWindowAdapter.getInfoWindow(marker);
		if (window == null)
			window = infoWindowAdapter.getInfoContents(marker);
		if (window.getParent() != null)
			((ViewGroup) window.getParent()).removeView(window);
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onInfoWindowClickListener != null)
					onInfoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		FrameLayout.LayoutParams below = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		below.topMargin = markersHeight;
		view.addView(window, below);
		animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing)));
	}
}
