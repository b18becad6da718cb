/*
 * Drives the food search and food add screens for a signed-in account. Each test opens
 * FoodSearchActivity through Host, then searches or presses one of the list buttons and opens a
 * result into FoodAddActivity. It then answers the how-much and for dialogs and presses add. Every
 * UI action is followed by host.settle, so the service calls and started activities finish before
 * the assertions run. Outcomes are checked on the search list, on toasts, and finally on the
 * dashboard day page reached through the drawer.
 */
package ca.calvivio.eatracker.android;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15 and 16: searching food, and adding a food, a meal or a recipe to the day. */
@RunWith(RobolectricTestRunner.class)
public class FoodTest {
    /**
     * A fresh Host for each test starts the API server before the test and stops it after.
     */
    @Rule
    public final Host host = new Host();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // Stores the credentials before every test; a test may call signedInBefore again to
        // overwrite them, as long as it does so before starting an activity.
        Host.signedInBefore("demo@example.com", "Demo1234");
    }

    private void search(FoodSearchActivity search, String text) {
        Views.submitSearch(search, text);
        host.settle();
    }

    private void press(FoodSearchActivity search, int labelId) {
        Views.clickText(search, labelId);
        host.settle();
    }

    private static List<String> rows(FoodSearchActivity search) {
        return Diary.rows((ListView) search.findViewById(R.id.listview_food_search), R.id.listview_row_text_name);
    }

    private static String noItems(FoodSearchActivity search) {
        // Checking that the list is hidden first keeps an empty-state text from passing while
        // stale rows are still showing.
        assertEquals(View.GONE, search.findViewById(R.id.listview_food_search).getVisibility());
        return Views.text(search, R.id.text_no_items);
    }

    private FoodAddActivity open(FoodSearchActivity search, int position) {
        ((ListView) search.findViewById(R.id.listview_food_search)).performItemClick(null, position, position);
        host.settle();
        return (FoodAddActivity) host.top();
    }

    @Test
    public void searchFindsMealsAndFoodsFavouritesMealsRecipesAndVitamins() {
        FoodSearchActivity search = host.start(FoodSearchActivity.class);
        search(search, "chee");
        // assertEquals on a List also checks the order, so the meal must come before the food.
        assertEquals(List.of("Cheese toast", "Cheddar cheese"), rows(search));
        search(search, "zzz");
        assertEquals(context.getString(R.string.label_no_results), noItems(search));
        press(search, R.string.label_favourites);
        assertEquals(List.of("Milk 2%"), rows(search));
        press(search, R.string.label_my_meals);
        assertEquals(List.of("Cheese toast"), rows(search));
        press(search, R.string.label_my_recipes);
        assertEquals(List.of("Chicken and apple salad"), rows(search));
        press(search, R.string.label_vitamins);
        assertEquals(List.of("Vitamin C tablet", "Vitamin D drops"), rows(search));

        // The list last showed vitamins, so the test searches again; position 1 is then Cheddar
        // cheese, as the first search showed.
        search(search, "chee");
        FoodAddActivity add = open(search, 1);
        assertEquals("Cheddar cheese", Views.text(add, R.id.label_food_item));
        // A plain food keeps the ingredients layout hidden, unlike a meal.
        assertEquals(View.GONE, add.findViewById(R.id.layout_ingredients).getVisibility());
    }

    @Test
    public void emptyFavouritesMealsAndRecipesSaySo() {
        Host.signedInBefore("other@example.com", "Other1234");
        FoodSearchActivity search = host.start(FoodSearchActivity.class);
        press(search, R.string.label_favourites);
        assertEquals(context.getString(R.string.label_no_favourite), noItems(search));
        press(search, R.string.label_my_meals);
        assertEquals(context.getString(R.string.label_no_meal), noItems(search));
        press(search, R.string.label_my_recipes);
        assertEquals(context.getString(R.string.label_no_recipe), noItems(search));
    }

    @Test
    public void howMuchWaitsForTheUnitsOfTheFood() {
        FoodSearchActivity search = host.start(FoodSearchActivity.class);
        search(search, "bread");
        // Stopping the server after the search makes every later request fail; the test expects
        // that tapping how much then opens no UOMPicker fragment.
        host.server.stop();
        FoodAddActivity add = open(search, 0);
        Views.clickText(add, R.string.label_how_much);
        host.settle();
        assertNull(add.getSupportFragmentManager().findFragmentByTag("UOMPicker"));
    }

    /** Answers the how-much dialog: an amount and the position of its unit. */
    private void howMuch(FoodAddActivity add, String amount, int unit) {
        Views.clickText(add, R.string.label_how_much);
        host.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.editText_and_spinner_spinner)).setSelection(unit);
        Views.answerDialog(R.id.editText_and_spinner_editText, amount);
        host.settle();
    }

    private void forMeal(FoodAddActivity add, int position) {
        Views.clickText(add, R.string.label_for);
        host.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.spinner_spinner)).setSelection(position);
        // The positive button confirms the meal picked in the spinner.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    private void add(FoodAddActivity add) {
        shadowOf(add).clickMenuItem(R.id.action_add);
        host.settle();
    }

    @Test
    public void aFoodIsAddedWithItsUnitAndMealAndTheFavouriteBoxReachesThePantry() {
        FoodSearchActivity search = host.start(FoodSearchActivity.class);
        search(search, "bread");
        FoodAddActivity add = open(search, 0);
        // Adding before an amount and a meal are chosen shows error_empty_fields, and the screen
        // stays open.
        add(add);
        assertEquals(context.getString(R.string.error_empty_fields), ShadowToast.getTextOfLatestToast());

        // For this food, unit position 1 is the slice, so an amount of 2 shows as "2 slice".
        howMuch(add, "2", 1);
        assertEquals("2 slice", Views.text(add, R.id.text_how_much));
        // Meal position 4 shows as Dinner, and the entry later appears in the dinner list of the
        // day page.
        forMeal(add, 4);
        assertEquals("Dinner", Views.text(add, R.id.text_for));
        ((CheckBox) add.findViewById(R.id.check_favourite)).setChecked(true);
        add(add);
        assertEquals(context.getString(R.string.toast_food_added), ShadowToast.getTextOfLatestToast());
        // On success the add activity finishes and Host removes it, so the search screen is on top
        // again; the checked favourite box puts the bread after Milk 2% in favourites.
        assertTrue(add.isDestroyed());
        assertTrue(host.top() instanceof FoodSearchActivity);
        press(search, R.string.label_favourites);
        assertEquals(List.of("Milk 2%", "Whole wheat bread"), rows(search));

        DashboardActivity dashboard = host.start(DashboardActivity.class);
        ((ListView) dashboard.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        host.settle();
        assertEquals("2 slice Whole wheat bread", Diary.row(Diary.list(dashboard, R.id.daily_food_dinner_list), 0, R.id.listview_row_dashboard_text_name));
    }

    @Test
    public void aMealIsAddedWithAChangedIngredientAndARecipeByServings() {
        FoodSearchActivity search = host.start(FoodSearchActivity.class);
        press(search, R.string.label_my_meals);
        FoodAddActivity meal = open(search, 0);
        ListView ingredients = (ListView) meal.findViewById(R.id.listview_meal_ingredients);
        assertEquals("1 slice", Diary.row(ingredients, 1, R.id.listview_row_text_right));
        // Tapping ingredient row 1 opens an amount dialog; answering 3 changes the row from "1
        // slice" to "3 slice".
        ingredients.performItemClick(null, 1, 1);
        host.settle();
        Views.answerDialog(R.id.editText_and_spinner_editText, "3");
        host.settle();
        assertEquals("3 slice", Diary.row(ingredients, 1, R.id.listview_row_text_right));
        // For a meal, unit position 0 is Serving(s).
        howMuch(meal, "2", 0);
        assertEquals("2 Serving(s)", Views.text(meal, R.id.text_how_much));
        forMeal(meal, 2);
        add(meal);

        press(search, R.string.label_my_recipes);
        FoodAddActivity recipe = open(search, 0);
        howMuch(recipe, "2", 0);
        forMeal(recipe, 5);
        // The recipe goes to meal position 5, which is the evening snack list checked below.
        add(recipe);

        DashboardActivity dashboard = host.start(DashboardActivity.class);
        ((ListView) dashboard.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        host.settle();
        ListView lunch = Diary.list(dashboard, R.id.daily_food_lunch_list);
        assertEquals("4 slice Whole wheat bread", Diary.row(lunch, 0, R.id.listview_row_dashboard_text_name));
        // Two servings double each ingredient of the meal: the edited 3 slice becomes 6 slice, and
        // the bread becomes 4 slice.
        assertEquals("6 slice Cheddar cheese", Diary.row(lunch, 1, R.id.listview_row_dashboard_text_name));
        assertEquals("2 Serving(s) Chicken and apple salad",
                Diary.row(Diary.list(dashboard, R.id.daily_food_evening_snack_list), 0, R.id.listview_row_dashboard_text_name));
    }
}
