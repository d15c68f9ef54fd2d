/*
 * Shows a form with a calendar, a category chooser and a free-text field, and writes a "note"
 * event to the Firestore "events" collection. selectedDate starts at the current time and follows
 * the calendar, and cutType holds the chosen category. The log button runs validateEntries, which
 * needs a category and non-empty text, then either saves or shows an error dialog. The saved event
 * has the category as description, the note text as extra data and an empty time of day. A
 * successful write finishes the host activity; a failure shows a toast and leaves the form open.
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

public class AddNoteDialogFragment extends BaseFragment {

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

        View v = inflater.inflate(R.layout.fragment_add_note, container, false);

        btnTimeOfDay = v.findViewById(R.id.btnTimeOfDay);
        btnLogSession = v.findViewById(R.id.btnLogBrushSession);
        cvSessionDate = v.findViewById(R.id.cvBrushDate);
        etExtendedData = v.findViewById(R.id.etExtendedData);
        // Defaults to now, so the note is dated today unless the calendar is touched.
        selectedDate = Calendar.getInstance().getTimeInMillis();

        cvSessionDate.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // set() replaces only year, month and day, so the date keeps the current clock
                // time; month is 0-based, e.g. 0 for January.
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
                // Category and note text must both be filled before a write happens.
                if (validateEntries()) {
                    saveNote();
                } else {
                    showErrorMessage();
                }
            }
        });

        return v;
    }

    private void showTimeOfDayOptions() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
        alertBuilder.setTitle("Select a category");
        // The picked index selects the category stored in cutType and shown on the button, e.g.
        // index 1 gives "Trail Leg".
        final String[] cuts = {"Lead Leg", "Trail Leg", "Arms", "Blocks", "Other"};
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

    private void saveNote() {
        // The text is read at save time; validateEntries has already required it to be non-empty,
        // but whitespace-only text still counts.
        String extended = etExtendedData.getText().toString();
        Event hurdleEvent = new Event(
                FirebaseAuth.getInstance().getCurrentUser().getUid(),
                "note",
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
        // For example, category "Arms" with an empty text field returns false and leads to the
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
