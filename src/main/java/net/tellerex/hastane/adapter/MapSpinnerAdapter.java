/*
 * Adds nothing to ArrayAdapter, so each row shows the map type string itself in the given TextView
 * resource.
 */
package net.tellerex.hastane.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Harita turu spinner'i: turlerin adlarini gosterir.
 */
public class MapSpinnerAdapter extends ArrayAdapter<String> {

	public MapSpinnerAdapter(Context context, int textViewResourceId, ArrayList<String> types) {
		super(context, textViewResourceId, types);
	}
}
