/*
 * Holds a list of strings for rows built from the search_list layout. It passes the list to the
 * superclass, keeps its own reference to it, and adds no row-building code of its own.
 */
package net.tellerex.hastane.adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import net.tellerex.hastane.R;

public class SearchAdapter extends ArrayAdapter<String>  {

	Context context;
	ArrayList<String> name;
	ImageView ara,seemap;
	int ps=0;
	Intent i;
	/**
	 * Static, so every instance shares one value and other code can read it without an adapter.
	 */
	public	static int mappos=0;
	public SearchAdapter(Context context, ArrayList<String> name) {
		super(context, R.layout.search_list, name);
		
		this.context = context;
		this.name = name;
	}

	
	
}
