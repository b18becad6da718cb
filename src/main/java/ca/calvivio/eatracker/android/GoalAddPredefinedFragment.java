/*
 * Shows two spinners, one for goal categories and one for predefined goals, filled by
 * GoalAddActivity through UpdateGoalCategory and UpdateGoal. Choosing a category calls the
 * activity's GetGoal, which either fetches that category's goals or clears the goal spinner.
 * AddGoal sends the selected predefined goal as a LogAddGoal request through RESTIntentService,
 * but only if a real goal is selected and not the prompt item.
 */
package ca.calvivio.eatracker.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import ca.calvivio.eatracker.android.objects.ETGoalCategory;
import ca.calvivio.eatracker.android.objects.ETGoalPredefined;
import ca.calvivio.eatracker.android.objects.ETQuery;
import ca.calvivio.eatracker.android.util.RESTIntentService;

public class GoalAddPredefinedFragment extends Fragment {

    Spinner listGoalCategory;
    Spinner listGoal;

    public static GoalAddPredefinedFragment newInstance(String text) {
        GoalAddPredefinedFragment f = new GoalAddPredefinedFragment();
        Bundle b = new Bundle();
        b.putString("msg", text);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_goal_predefined, container, false);
        // The root view id is set to FRAGMENT_ID_PREDEFINED_GOAL, which is 1.
        v.setId(GoalAddActivity.FRAGMENT_ID_PREDEFINED_GOAL);
        listGoalCategory = (Spinner) v.findViewById(R.id.spinner_goal_category);
        listGoal = (Spinner) v.findViewById(R.id.spinner_goal);

        listGoalCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                ((GoalAddActivity) getActivity()).GetGoal(((ETGoalCategory)listGoalCategory.getAdapter().getItem(pos)).goal_category_id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void UpdateGoalCategory(ETGoalCategory etGoalCategory[]) {
        // A new adapter over the given array replaces the old one each time; each row shows the
        // item's toString text.
        ArrayAdapter<ETGoalCategory> adapterGoalCategory = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, etGoalCategory);
        adapterGoalCategory.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_mult_line);

        listGoalCategory.setAdapter(adapterGoalCategory);
    }

    public void UpdateGoal(ETGoalPredefined etGoalPredefined[]) {
        if (etGoalPredefined != null) {
            ArrayAdapter<ETGoalPredefined> adapterGoal = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, etGoalPredefined);
            adapterGoal.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_mult_line);

            listGoal.setAdapter(adapterGoal);
        } else {
            // A null adapter empties the spinner, so getSelectedItem returns null and ValidateGoal
            // fails.
            listGoal.setAdapter(null);
        }
    }

    public void AddGoal() {
        if (ValidateGoal()) {
            ETGoalPredefined etGoalPredefined = (ETGoalPredefined) listGoal.getSelectedItem();

            ETQuery query = new ETQuery();
            // Copies the chosen goal's id, text and frequency into the query; predefined goals
            // send an empty specific date.
            query.predefined_goal_id = etGoalPredefined.predefined_goal_id;
            query.goal = etGoalPredefined.goal;
            query.frequency = etGoalPredefined.frequency;
            query.specific_date = "";

            Intent intent = RESTIntentService.newIntent(getActivity(), GoalAddActivity.AddGoalReceiver.ACTION_ADD_GOAL, "LogAddGoal", query.toJson());
            getActivity().startService(intent);
        } else {
            Toast.makeText(getActivity().getBaseContext(), R.string.error_select_goal, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean ValidateGoal() {
        // Fails when the spinner is empty, which returns null, or when the prompt is selected,
        // which has id 0; only a positive id passes.
        boolean rtnVal = false; // be pessimistic

        ETGoalPredefined etGoalPredefined = (ETGoalPredefined) listGoal.getSelectedItem();
        if (etGoalPredefined != null) {
            if (etGoalPredefined.predefined_goal_id > 0) {
                rtnVal = true;
            }
        }
        return rtnVal;
    }
}
