/*
 * Shows pending goals in rows that pair the goal text with its frequency. The count tracks the
 * list passed to the constructor, and every row is inflated fresh.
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

public class PendingGoalListviewRowAdapter extends ArrayAdapter<ETGoal> {
	
	private final Activity context;
	private final ArrayList<ETGoal> etPendingGoals;
	
	public PendingGoalListviewRowAdapter(Activity context, ArrayList<ETGoal> etPendingGoals){
		super(context, R.layout.listview_row_pending_goal, etPendingGoals);
		
		this.context = context;
		this.etPendingGoals = etPendingGoals;
	}

	@Override
	public int getCount() {
		return etPendingGoals.size();
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		LayoutInflater instanceInflater = context.getLayoutInflater();
        View view = instanceInflater.inflate(R.layout.listview_row_pending_goal, parent, false);
		
        TextView tv = (TextView) view.findViewById(R.id.listview_row_goal);
        // The goal text is set without truncation, unlike the dashboard goal rows. The frequency
        // string comes from ETGoal.getFrequency() and goes into the second TextView.
        tv.setText(etPendingGoals.get(position).goal);
        
        tv = (TextView) view.findViewById(R.id.listview_row_frequency);
        tv.setText(etPendingGoals.get(position).getFrequency());
		
		return view;
	}
}
