/*
 * Shows a form with a calendar, a run-type chooser and a free-text field, and writes a "run" event
 * to the Firestore "events" collection. selectedDate starts at the current time and follows the
 * calendar, and cutType holds the chosen run type. The log button runs validateEntries, which
 * needs a run type and non-empty text, then either saves or shows an error dialog. The saved event
 * has the run type as description, the text as extra data and an empty time of day. A successful
 * write finishes the host activity; a failure shows a toast and leaves the form open.
 */
package com.lorrizo.hurdlex.log;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lorrizo.hurdlex.BaseFragment;
import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.model.Event;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AddRunDialogFragment extends BaseFragment {

    Button btnTimeOfDay, btnLogSession;
    EditText etExtendedData;
    CalendarView cvSessionDate;
    private Long selectedDate;
    private String cutType = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_add_run, container, false);

        btnTimeOfDay = v.findViewById(R.id.btnTimeOfDay);
        btnLogSession = v.findViewById(R.id.btnLogBrushSession);
        cvSessionDate = v.findViewById(R.id.cvBrushDate);
        etExtendedData = v.findViewById(R.id.etExtendedData);
        // Defaults to now, so the run is dated today unless the calendar is touched.
        selectedDate = Calendar.getInstance().getTimeInMillis();

        cvSessionDate.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // set() replaces only year, month and day, so the date keeps the current clock
                // time; month is 0-based, e.g. 11 for December.
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, dayOfMonth);
                selectedDate = cal.getTimeInMillis();

                // The result is discarded; the decisive check runs on the log button.
                validateEntries();
            }
        });

        btnTimeOfDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeOfDayOptions();
            }
        });

        btnLogSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Run type and text must both be filled before a write happens.
                if (validateEntries()) {
                    saveRun();
                } else {
                    showErrorMessage();
                }
            }
        });

        return v;
    }

    private void showTimeOfDayOptions() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
        alertBuilder.setTitle("What a run type");
        // The picked index selects the run type stored in cutType and shown on the button, e.g.
        // index 2 gives "Hills".
        final String[] cuts = {"Sprints", "Intervals", "Hills", "Jog"};
        alertBuilder.setItems(cuts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int selected) {
                cutType = cuts[selected];
                btnTimeOfDay.setText(cutType);
                validateEntries();
            }
        });

        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    private void saveRun() {
        // The text is read at save time; validateEntries has required it to be non-empty, though
        // whitespace-only text passes.
        String extended = etExtendedData.getText().toString();

        Event hurdleEvent = new Event(
                FirebaseAuth.getInstance().getCurrentUser().getUid(),
                "run",
                cutType,
                selectedDate,
                "",
                extended
        );
        Map<String, Object> data = new HashMap<>();
        data.put("userid", hurdleEvent.getUserId());
        data.put("type", hurdleEvent.getType());
        data.put("description", hurdleEvent.getDescription());
        // The date is selectedDate in milliseconds, carrying the current clock time on the picked
        // day.
        data.put("date", hurdleEvent.getDate());
        data.put("timeofday", hurdleEvent.getTimeofday());
        data.put("extendedData", hurdleEvent.getExtendedData());


        FirebaseFirestore.getInstance().collection("events")
                .add(data)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        try {
                            // Closes the form on success; exceptions are swallowed so a late
                            // callback after the screen is gone does not crash.
                            parentActivity.finish();
                        } catch (NullPointerException exception) {
                        } catch (IllegalStateException illegalStateException) {
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The form keeps its inputs, so the user can retry.
                        Toast.makeText(parentActivity, "Could not save your entry. Please try again.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private boolean validateEntries() {
        // For example, run type "Jog" with an empty text field returns false and leads to the
        // error dialog.
        return selectedDate != null && !cutType.isEmpty() && !etExtendedData.getText().toString().isEmpty();
    }

    private void showErrorMessage() {
        // Both buttons only dismiss the dialog; inputs are kept.
        new AlertDialog.Builder(getContext())
                .setTitle("You're missing something")
                .setMessage("Please make sure to add required data!")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create().show();
    }

}
