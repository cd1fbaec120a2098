/*
 * Spinner adapter over City objects that sets each row's text to the city's name, both in the
 * closed spinner and in its drop-down.
 */
package net.tellerex.hastane.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.tellerex.hastane.model.City;

/**
 * Il secimi spinner'i: listede ve acilan listede ilin adini gosterir.
 */
public class CitySpinnAdapter extends ArrayAdapter<City> {

	public CitySpinnAdapter(Context context, int textViewResourceId, ArrayList<City> cities) {
		super(context, textViewResourceId, cities);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return name((TextView) super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return name((TextView) super.getDropDownView(position, convertView, parent), position);
	}

	/**
	 * Both callers cast the inherited row to TextView, so the row resource passed to the
	 * constructor must be a bare TextView. The text is set on every call because convertView rows
	 * are reused.
	 */
	private View name(TextView label, int position) {
		label.setText(getItem(position).getName());
		return label;
	}
}
