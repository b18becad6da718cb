/*
 * Fills a list view with ETActivitySearch results, one activity name per single-text row. getCount
 * reads the size of the same list passed to the constructor, so changes made to that list are
 * reflected in the row count.
 */
package ca.calvivio.eatracker.android.rowadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.calvivio.eatracker.android.R;
import ca.calvivio.eatracker.android.objects.ETActivitySearch;

import java.util.ArrayList;

public class ActivityListviewRowAdapter extends ArrayAdapter<ETActivitySearch> {
	
	private final Activity context;
	private final ArrayList<ETActivitySearch> etActivitySearch;
	
	public ActivityListviewRowAdapter(Activity context, ArrayList<ETActivitySearch> etActivitySearch){
		super(context, R.layout.listview_row_text, etActivitySearch);
		
		this.context = context;
		this.etActivitySearch = etActivitySearch;
	}

	@Override
	public int getCount() {
		return etActivitySearch.size();
	}
	
	/**
	 * A fresh row is inflated on every call and convertView is ignored. Names longer than 65
	 * characters are cut to their first 60 plus "...": a 70-character name shows 63 characters,
	 * while a 61 to 65 character name shows in full.
	 */
	public View getView(int position, View convertView, ViewGroup parent){
		LayoutInflater instanceInflater = context.getLayoutInflater();
        View view = instanceInflater.inflate(R.layout.listview_row_text, parent, false);
		
        TextView tv = (TextView) view.findViewById(R.id.listview_row_text_name);
        if (etActivitySearch.get(position).activity_name.length() > 65){
        	tv.setText(etActivitySearch.get(position).activity_name.substring(0, 60).concat("..."));
        }else{
        	tv.setText(etActivitySearch.get(position).activity_name);
        }
		
		return view;
	}
}
