/*
 * Collects a custom goal: free text, a frequency chosen from a list dialog, and an end date that
 * is asked for only when the first frequency is chosen. Both pickers are DialogFragments aimed at
 * this fragment, and they report back by calling its onActivityResult directly with their request
 * code. The frequency field stays -1 until a choice is made. AddGoal checks the inputs and sends a
 * LogAddGoal request through RESTIntentService; the reply is handled by GoalAddActivity's
 * AddGoalReceiver.
 */
package ca.calvivio.eatracker.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ca.calvivio.eatracker.android.objects.ETQuery;
import ca.calvivio.eatracker.android.util.RESTIntentService;

import java.util.Calendar;

public class GoalAddCustomFragment extends Fragment {
    /**
     * Used as target request codes on the picker dialogs and as the cases of onActivityResult.
     */
    public static final int FREQUENCY_PICKER_FRAGMENT = 1;
    public static final int DATE_PICKER_FRAGMENT = 2;

    EditText edittextGoal;
    TextView textviewFrequency;
    TextView textviewSpecificEndDate;

    /**
     * The end-date row that is shown only for frequency index 0; it is a different view from the
     * local layoutPickDate in onCreateView, which is the clickable date field.
     */
    LinearLayout layoutPickDate;

    /**
     * Index into R.array.goal_frequency, or -1 when nothing has been chosen.
     */
    int frequency;

    public static GoalAddCustomFragment newInstance(String text) {
        GoalAddCustomFragment f = new GoalAddCustomFragment();
        Bundle b = new Bundle();
        b.putString("msg", text);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_goal_custom, container, false);
        edittextGoal = (EditText) v.findViewById(R.id.editview_custom_goal);
        textviewFrequency = (TextView) v.findViewById(R.id.text_frequency);
        textviewSpecificEndDate = (TextView) v.findViewById(R.id.editview_specific_end_date);
        layoutPickDate = (LinearLayout) v.findViewById(R.id.layout_pick_end_date);

        // Reset each time the view is built, so a rebuilt view starts with no frequency.
        frequency = -1;

        final LinearLayout layoutPickFrequency = (LinearLayout) v.findViewById(R.id.layout_frequency);
        layoutPickFrequency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowFrequencyPicker();
            }
        });

        final LinearLayout layoutPickDate = (LinearLayout) v.findViewById(R.id.layout_specific_end_date);
        layoutPickDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDatePicker();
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FREQUENCY_PICKER_FRAGMENT:
                if (resultCode == Activity.RESULT_OK) {
                    // A missing extra gives -1, which takes the branch that clears the shown
                    // frequency.
                    frequency = data.getIntExtra("frequency", -1);

                    String[] arrFrequency = getResources().getStringArray(R.array.goal_frequency);
                    if (frequency >= 0) {
                        // The index is looked up in the string array directly: for example,
                        // picking the third entry gives 2, shows that label and hides the end-date
                        // row.
                        textviewFrequency.setText(arrFrequency[frequency]);
                        if (frequency == 0) { // specific date
                            layoutPickDate.setVisibility(View.VISIBLE);
                        } else {
                            layoutPickDate.setVisibility(View.GONE);
                        }
                    } else {
                        textviewFrequency.setText("");
                    }
                }
                break;
            case DATE_PICKER_FRAGMENT:
                if (resultCode == Activity.RESULT_OK) {
                    // Shows year-month-day without zero padding; the month is already one-based,
                    // so month 7, day 5 ends in "-7-5". This text is later sent as specific_date.
                    textviewSpecificEndDate.setText(data.getIntExtra("year", 0) + "-" + data.getIntExtra("month", 0) + "-" + data.getIntExtra("day", 0));
                }
                break;
        }
    }

    public void ShowFrequencyPicker() {
        // Any earlier picker with the same tag is removed in its own committed transaction before
        // a new dialog is shown, so only one picker of each kind remains.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("frequencyPicker");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        ft.commit();

        DialogFragment dialog = new FrequencyPickerFragment();
        // The target lets the dialog find this fragment through getTargetFragment and pass back
        // the request code.
        dialog.setTargetFragment(GoalAddCustomFragment.this, FREQUENCY_PICKER_FRAGMENT);
        dialog.show(getFragmentManager().beginTransaction(), "frequencyPicker");
    }

    public void ShowDatePicker() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("datePicker");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        ft.commit();

        DialogFragment dialog = new DatePickerFragment();
        dialog.setTargetFragment(GoalAddCustomFragment.this, DATE_PICKER_FRAGMENT);
        dialog.show(getFragmentManager().beginTransaction(), "datePicker");
    }

    public void AddGoal() {
        if (ValidateGoal()) {
            ETQuery query = new ETQuery();
            // Id 0 marks a custom goal, while the specific date carries whatever the date text
            // shows, which may be empty.
            query.predefined_goal_id = 0;
            query.goal = edittextGoal.getText().toString();
            query.frequency = frequency;
            query.specific_date = textviewSpecificEndDate.getText().toString();

            Intent intent = RESTIntentService.newIntent(getActivity(), GoalAddActivity.AddGoalReceiver.ACTION_ADD_GOAL, "LogAddGoal", query.toJson());
            getActivity().startService(intent);
        } else {
            Toast.makeText(getActivity().getBaseContext(), R.string.error_enter_goal, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requires non-blank goal text, and either a chosen frequency other than the specific date
     * (index 0) or a non-blank end date.
     */
    private boolean ValidateGoal() {
        boolean rtnVal = true; // be optimistic
        if (edittextGoal.getText().toString().trim().isEmpty()) {
            rtnVal = false;
        }
        // Frequency -1 or 0 needs a date: frequency 2 with a blank date passes, but frequency 0 or
        // -1 with a blank date fails.
        if (frequency <= 0 && textviewSpecificEndDate.getText().toString().trim().isEmpty()) {
            rtnVal = false;
        }
        return rtnVal;
    }

    public static class FrequencyPickerFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.label_frequency)
                    .setItems(R.array.goal_frequency, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                            Intent i = new Intent();
                            // which is the zero-based position in goal_frequency, the same index
                            // onActivityResult uses.
                            i.putExtra("frequency", which);
                            // Calls the target's onActivityResult directly, not through the
                            // activity, and always with RESULT_OK.
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
            return dialog;
        }

        /**
         * Converts the picker's zero-based month before passing the date back to the target
         * fragment.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Intent i = new Intent();
            i.putExtra("year", year);
            i.putExtra("month", month + 1); // month in Java is 0-based
            i.putExtra("day", day);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
        }
    }
}
