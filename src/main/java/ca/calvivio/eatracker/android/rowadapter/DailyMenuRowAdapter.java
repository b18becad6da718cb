/*
 * Builds dashboard rows for daily menu entries, each showing the quantity, the unit of measure and
 * a food name. An entry shows either an ingredient or a recipe, chosen per row, and each row view
 * is inflated fresh.
 */
package ca.calvivio.eatracker.android.rowadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.calvivio.eatracker.android.R;
import ca.calvivio.eatracker.android.objects.ETDailyMenu;
import ca.calvivio.eatracker.android.util.TextHelper;

import java.util.ArrayList;

public class DailyMenuRowAdapter extends ArrayAdapter<ETDailyMenu> {
	
	private Activity context;
	private ArrayList<ETDailyMenu> etDailyMenu;
	
	public DailyMenuRowAdapter(Activity context, ArrayList<ETDailyMenu> etDailyMenu){
		super(context, R.layout.listview_row_dashboard_text, etDailyMenu);
		
		this.context = context;
		this.etDailyMenu = etDailyMenu;
	}

	@Override
	public int getCount() {
		return etDailyMenu.size();
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		LayoutInflater instanceInflater = context.getLayoutInflater();
        View view = instanceInflater.inflate(R.layout.listview_row_dashboard_text, parent, false);
		
        String text = "";
        ETDailyMenu instance = etDailyMenu.get(position);
        
        // A null or empty ingredient_search_name falls back to recipe_name. An entry with
        // ingredient "Apple" shows "Apple"; one with an empty ingredient and recipe "Stew" shows
        // "Stew".
        if(instance.ingredient_search_name == null || instance.ingredient_search_name.isEmpty()){
        	text = instance.recipe_name;
        }else{
        	text = instance.ingredient_search_name;
        }
			
        // The quantity and unit are prefixed before truncation, so a line over 65 characters keeps
        // its first 60 plus "...", and the name loses its end first.
        text = TextHelper.floatStringNoTrailingZeros(instance.quantity) + " " + instance.measurement_unit_of_measure + " " + text;
        
        TextView tv = (TextView) view.findViewById(R.id.listview_row_dashboard_text_name);
        if (text.length() > 65){
        	tv.setText(text.substring(0, 60).concat("..."));
        }else{
        	tv.setText(text);
        }
		
		return view;
	}
}
