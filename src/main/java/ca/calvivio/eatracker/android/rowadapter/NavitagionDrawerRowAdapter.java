/*
 * Supplies the navigation drawer's rows from a list of plain strings. Each row inflates
 * listview_nav_drawer and shows the item text as is, with no truncation.
 */
package ca.calvivio.eatracker.android.rowadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.calvivio.eatracker.android.R;

import java.util.ArrayList;

public class NavitagionDrawerRowAdapter extends ArrayAdapter<String> {
	
	private final Activity context;
	private final ArrayList<String> alNavDrawerItems;
	
	public NavitagionDrawerRowAdapter(Activity context, ArrayList<String> alNavDrawerItems){
		super(context, R.layout.listview_row_text, alNavDrawerItems);
		
		this.context = context;
		this.alNavDrawerItems = alNavDrawerItems;
	}

	@Override
	public int getCount() {
		return alNavDrawerItems.size();
	}
	
	/**
	 * A new row view is inflated for every position, and convertView is not reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent){
		LayoutInflater instanceInflater = context.getLayoutInflater();
        View view = instanceInflater.inflate(R.layout.listview_nav_drawer, parent, false);
		
        TextView tv = (TextView) view.findViewById(R.id.listview_nav_drawer_text);
        tv.setText(alNavDrawerItems.get(position));
		
		return view;
	}
}
