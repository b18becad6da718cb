/*
 * Shows one goal's text per dashboard row for the list passed in. The row count tracks that list's
 * size, and each row is inflated fresh on every request.
 */
package ca.calvivio.eatracker.android.rowadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.calvivio.eatracker.android.R;
import ca.calvivio.eatracker.android.objects.ETGoal;

import java.util.ArrayList;

public class GoalDashboardRowAdapter extends ArrayAdapter<ETGoal> {
	
	private Activity context;
	private ArrayList<ETGoal> etGoal;
	
	public GoalDashboardRowAdapter(Activity context, ArrayList<ETGoal> etGoal){
		super(context, R.layout.listview_row_dashboard_text, etGoal);
		
		this.context = context;
		this.etGoal = etGoal;
	}

	@Override
	public int getCount() {
		return etGoal.size();
	}
	
	/**
	 * The goal text is truncated to its first 60 characters plus "..." only when it exceeds 65. A
	 * null goal throws at length().
	 */
	public View getView(int position, View convertView, ViewGroup parent){
		LayoutInflater instanceInflater = context.getLayoutInflater();
        View view = instanceInflater.inflate(R.layout.listview_row_dashboard_text, parent, false);
		
        ETGoal instance = etGoal.get(position);
        
        TextView tv = (TextView) view.findViewById(R.id.listview_row_dashboard_text_name);
        if (instance.goal.length() > 65){
        	tv.setText(instance.goal.substring(0, 60).concat("..."));
        }else{
        	tv.setText(instance.goal);
        }
		
		return view;
	}
}
