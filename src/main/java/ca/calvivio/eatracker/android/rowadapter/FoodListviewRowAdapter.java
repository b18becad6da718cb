/*
 * One adapter serves four kinds of food lists: search results, pantry items, user meals and
 * recipes. Each constructor stores exactly one array and sets the other three to null. getCount
 * and getView both test the arrays in the same order, so a row's text comes from the array that
 * was set. The superclass receives an empty String array, so the row data lives only in these
 * fields.
 */
package ca.calvivio.eatracker.android.rowadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.calvivio.eatracker.android.R;
import ca.calvivio.eatracker.android.objects.ETFoodSearch;
import ca.calvivio.eatracker.android.objects.ETPantry;
import ca.calvivio.eatracker.android.objects.ETRecipe;
import ca.calvivio.eatracker.android.objects.ETUserMeal;

public class FoodListviewRowAdapter extends ArrayAdapter<String> {
	
	private final Activity context;
	/**
	 * At most one of these four arrays is non-null, as fixed by whichever constructor ran.
	 */
	private final ETFoodSearch[] etFoodSearch;
	private final ETPantry[] etPantry;
	private final ETUserMeal[] etUserMeal;
	private final ETRecipe[] etRecipe;
	
	public FoodListviewRowAdapter(Activity context, ETFoodSearch[] etFoodSearch){
		super(context, R.layout.listview_row_text, new String[0]);
		
		this.context = context;
		this.etFoodSearch = etFoodSearch;
		this.etPantry = null;
		this.etUserMeal = null;
		this.etRecipe = null;
	}
	
	public FoodListviewRowAdapter(Activity context, ETPantry[] etPantry){
		super(context, R.layout.listview_row_text, new String[0]);
		
		this.context = context;
		this.etFoodSearch = null;
		this.etPantry = etPantry;
		this.etUserMeal = null;
		this.etRecipe = null;
	}
	
	public FoodListviewRowAdapter(Activity context, ETUserMeal[] etUserMeal){
		super(context, R.layout.listview_row_text, new String[0]);
		
		this.context = context;
		this.etFoodSearch = null;
		this.etPantry = null;
		this.etUserMeal = etUserMeal;
		this.etRecipe = null;
	}
	
	public FoodListviewRowAdapter(Activity context, ETRecipe[] etRecipe){
		super(context, R.layout.listview_row_text, new String[0]);
		
		this.context = context;
		this.etFoodSearch = null;
		this.etPantry = null;
		this.etUserMeal = null;
		this.etRecipe = etRecipe;
	}

	@Override
	public int getCount() {
		// When the chosen constructor was given a null array, all four are null and the list shows
		// no rows.
		if(etFoodSearch != null) return etFoodSearch.length;
		else if(etPantry != null) return etPantry.length;
		else if(etUserMeal != null) return etUserMeal.length;
		else if(etRecipe != null) return etRecipe.length;
		else return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		LayoutInflater instanceInflater = context.getLayoutInflater();
        View view = instanceInflater.inflate(R.layout.listview_row_text, parent, false);
		
        String text = "";
        // The inner if/else is complete, so the following else-if chain belongs to this outer null
        // check. For search results, a user_meal_id above 0 selects user_meal_name; 0 or less
        // selects ingredient_search_name.
        if(etFoodSearch != null)
			if(etFoodSearch[position].user_meal_id > 0)
				text = etFoodSearch[position].user_meal_name;
			else
				text = etFoodSearch[position].ingredient_search_name;
        else if(etPantry != null) text = etPantry[position].ingredient_search_name;
        else if(etUserMeal != null) text = etUserMeal[position].meal_name;
        else if(etRecipe != null) text = etRecipe[position].recipe_name;
        
        TextView tv = (TextView) view.findViewById(R.id.listview_row_text_name);
        // Rows use the same limit as the other list rows: over 65 characters becomes the first 60
        // plus "...".
        if (text.length() > 65){
        	tv.setText(text.substring(0, 60).concat("..."));
        }else{
        	tv.setText(text);
        }
		
		return view;
	}
}
