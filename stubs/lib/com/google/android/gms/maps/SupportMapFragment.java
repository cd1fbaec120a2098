/* Stand-in for Google Maps Android API v2 (a map renderer and service that cannot be had here): it keeps
 * the map's state and calls its listeners as the real map does, and draws no tiles. See README.md. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(getActivity());
		map = new GoogleMap(view);
		return view;
	}

	/** The map, once the fragment's view exists; null before. */
	public final GoogleMap getMap() {
		return map;
	}
}
