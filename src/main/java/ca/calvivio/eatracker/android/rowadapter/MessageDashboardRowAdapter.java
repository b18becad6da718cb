/*
 * Renders dashboard message rows with a title, a subtitle and a short date taken from each
 * ETMessage. Although the superclass is given the dashboard text layout, getView inflates
 * listview_row_message, whose three TextViews it fills.
 */
package ca.calvivio.eatracker.android.rowadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.calvivio.eatracker.android.R;
import ca.calvivio.eatracker.android.objects.ETMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageDashboardRowAdapter extends ArrayAdapter<ETMessage> {
	
	private Activity context;
	private ArrayList<ETMessage> etMessage;
	
	public MessageDashboardRowAdapter(Activity context, ArrayList<ETMessage> etMessage){
		super(context, R.layout.listview_row_dashboard_text, etMessage);
		
		this.context = context;
		this.etMessage = etMessage;
	}

	@Override
	public int getCount() {
		return etMessage.size();
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		LayoutInflater instanceInflater = context.getLayoutInflater();
        View view = instanceInflater.inflate(R.layout.listview_row_message, parent, false);
		
        ETMessage instance = this.etMessage.get(position);
        
        TextView title = (TextView) view.findViewById(R.id.listview_row_message_title);
        TextView subtitle = (TextView) view.findViewById(R.id.listview_row_message_subitile);
        TextView date = (TextView) view.findViewById(R.id.listview_row_message_date);
        
        // The title is built with the parent view's context. It is limited to 25 characters: a
        // 30-character title shows its first 20 plus "...", 23 in all.
        String text = instance.getMessageTitle(parent.getContext());
        if (text.length() > 25){
        	title.setText(text.substring(0, 20).concat("..."));
        }else{
        	title.setText(text);
        }
        
        text = instance.getMessageSubTitle();
        // The subtitle uses a wider limit than the title: above 55 characters it keeps the first
        // 50 plus "...".
        if (text.length() > 55){
        	subtitle.setText(text.substring(0, 50).concat("..."));
        }else{
        	subtitle.setText(text);
        }
        
        // New formatters are created on each call, so no SimpleDateFormat instance, a class that
        // is not thread-safe, is shared between calls. The stored date is parsed with the first
        // pattern and shown as an abbreviated month and a two-digit day, using the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss a");
	    SimpleDateFormat sdfMonthDay = new SimpleDateFormat("MMM dd");
	    Date d;
	    try {
	      d = sdf.parse(instance.date);
	      date.setText(sdfMonthDay.format(d));
	    } catch (ParseException e) {
	      // an unparsable date leaves the date field empty
	    }
		
		return view;
	}
}
