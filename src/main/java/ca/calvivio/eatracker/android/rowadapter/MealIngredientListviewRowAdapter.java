/*
 * Lists a meal's ingredients in two-column rows, with the ingredient name on the left and the
 * quantity and unit on the right. The count tracks the list passed to the constructor.
 */
package ca.calvivio.eatracker.android.rowadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.calvivio.eatracker.android.R;
import ca.calvivio.eatracker.android.objects.ETUserMealIngredient;
import ca.calvivio.eatracker.android.util.TextHelper;

import java.util.ArrayList;

public class MealIngredientListviewRowAdapter extends ArrayAdapter<ETUserMealIngredient> {
	
	private final Activity context;
	private final ArrayList<ETUserMealIngredient> etUserMealIngredient;
	
	public MealIngredientListviewRowAdapter(Activity context, ArrayList<ETUserMealIngredient> etUserMealIngredient){
		super(context, R.layout.listview_row_lefttext_righttext, etUserMealIngredient);
		
		this.context = context;
		this.etUserMealIngredient = etUserMealIngredient;
	}

	@Override
	public int getCount() {
		return etUserMealIngredient.size();
	}
	
	/**
	 * Unlike the other row adapters, neither column is truncated, so long names rely on the layout
	 * to fit.
	 */
	public View getView(int position, View convertView, ViewGroup parent){
		LayoutInflater instanceInflater = context.getLayoutInflater();
        View view = instanceInflater.inflate(R.layout.listview_row_lefttext_righttext, parent, false);
		
        TextView tv = (TextView) view.findViewById(R.id.listview_row_text_left);
        tv.setText(etUserMealIngredient.get(position).ingredient_search_name);
        
        // The same TextView variable is reused for the right column. The quantity is formatted by
        // TextHelper.floatStringNoTrailingZeros and then followed by a space and the unit of
        // measure.
        tv = (TextView) view.findViewById(R.id.listview_row_text_right);
        tv.setText(TextHelper.floatStringNoTrailingZeros(etUserMealIngredient.get(position).quantity) + 
        		" " + etUserMealIngredient.get(position).measurement_unit_of_measure);
		
		return view;
	}
}
