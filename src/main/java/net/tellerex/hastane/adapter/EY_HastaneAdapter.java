/*
 * Binds each hospital in the list to a row that shows its name and its distance in km, and opens
 * the hospital detail screen when that row is tapped. The constructor keeps the same list it hands
 * to the superclass, and getView reads items from it by position. A click copies the item's fields
 * into Intent extras under fixed string keys, then starts the detail activity with a slide
 * animation.
 */
package net.tellerex.hastane.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.tellerex.hastane.HastaneDetayActivity;
import net.tellerex.hastane.R;
import net.tellerex.hastane.model.Hastane;

public class EY_HastaneAdapter extends ArrayAdapter<Hastane> {

	Activity context;
	ArrayList<Hastane> hastanearraylist;
	
	public EY_HastaneAdapter(Activity context,
			ArrayList<Hastane> hastanearraylist) {
		super(context, R.layout.ey_hastane_item, hastanearraylist);
		this.context = context;
		this.hastanearraylist = hastanearraylist;
	}
	
	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call instead of reusing rowView; passing false lets the
		// parent list attach the row itself.
		rowView = inflater.inflate(R.layout.ey_hastane_item, parent, false);

		TextView name = (TextView) rowView.findViewById(R.id.text1);
		TextView km = (TextView) rowView.findViewById(R.id.kmtext);

		name.setText(hastanearraylist.get(position).getName());
		// The distance is turned into text with a unit suffix, so a distance of 3.5 shows as "3.5
		// km".
		km.setText(hastanearraylist.get(position).getDistance()+" km");
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is final, so the listener reads the item at that index from the shared
				// list when the click happens, not when the row was built.
				Intent i = new Intent(context, HastaneDetayActivity.class);
				i.putExtra("name", hastanearraylist.get(position).getName());
				i.putExtra("hastane_id", hastanearraylist.get(position).getId());
				i.putExtra("adres", hastanearraylist.get(position).getAdres());
				i.putExtra("phone", hastanearraylist.get(position).getPhone());
				i.putExtra("phone2", hastanearraylist.get(position).getPhone2());
				i.putExtra("phone3", hastanearraylist.get(position).getPhone3());
				i.putExtra("distance", hastanearraylist.get(position).getDistance());
				i.putExtra("lat", hastanearraylist.get(position).getGLat());
				i.putExtra("lng", hastanearraylist.get(position).getGLng());
				context.startActivity(i);
				// Runs right after startActivity so the two animations apply to this switch of
				// screens.
				context.overridePendingTransition(R.anim.left_to_right_rtl,R.anim.right_to_left_rtl);
			}
		});
		
		return rowView;
	}

}
