/*
 * Builds dashboard rows for daily activities, each showing the duration followed by "min" and the
 * activity name. The count follows the list passed in, and each row is inflated fresh rather than
 * recycled.
 */
package ca.calvivio.eatracker.android.rowadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.calvivio.eatracker.android.R;
import ca.calvivio.eatracker.android.objects.ETDailyActivity;
import ca.calvivio.eatracker.android.util.TextHelper;

import java.util.ArrayList;

public class DailyActivityRowAdapter extends ArrayAdapter<ETDailyActivity> {
	
	private Activity context;
	private ArrayList<ETDailyActivity> etDailyActivity;
	
	public DailyActivityRowAdapter(Activity context, ArrayList<ETDailyActivity> etDailyActivity){
		super(context, R.layout.listview_row_dashboard_text, etDailyActivity);
		
		this.context = context;
		this.etDailyActivity = etDailyActivity;
	}

	@Override
	public int getCount() {
		return etDailyActivity.size();
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		LayoutInflater instanceInflater = context.getLayoutInflater();
        View view = instanceInflater.inflate(R.layout.listview_row_dashboard_text, parent, false);
		
        String text = "";
        ETDailyActivity instance = etDailyActivity.get(position);
        
        // Duration is formatted by TextHelper.floatStringNoTrailingZeros before the unit and name
        // are appended.
        text = TextHelper.floatStringNoTrailingZeros(instance.duration) + " min " + instance.activity_name;
        
        TextView tv = (TextView) view.findViewById(R.id.listview_row_dashboard_text_name);
        // The 65/60 cut applies to the whole composed line, so a long activity name shortens the
        // line's tail while the duration at the front stays visible.
        if (text.length() > 65){
        	tv.setText(text.substring(0, 60).concat("..."));
        }else{
        	tv.setText(text);
        }
		
		return view;
	}
}
