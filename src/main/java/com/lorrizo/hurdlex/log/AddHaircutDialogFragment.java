/*
 * Shows a form with a calendar and a cut-type chooser and writes a "haircut" event to the
 * Firestore "events" collection. selectedDate starts at the current time and is replaced whenever
 * the calendar changes, while cutType is set by the chooser dialog. The log button runs
 * validateEntries, then either saves or shows an error dialog. The saved event carries the cut
 * name as its description and the selected date in milliseconds, with empty time-of-day and
 * extra-data fields. A successful write finishes the host activity; a failure shows a toast and
 * leaves the form open.
 */
package com.lorrizo.hurdlex.log;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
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

public class AddHaircutDialogFragment extends BaseFragment {

    Button btnTimeOfDay, btnLogSession;
    CalendarView cvSessionDate;
    private Long selectedDate;
    private String cutType = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_add_haircut, container, false);

        btnTimeOfDay = v.findViewById(R.id.btnTimeOfDay);
        btnLogSession = v.findViewById(R.id.btnLogBrushSession);
        cvSessionDate = v.findViewById(R.id.cvBrushDate);
        // Defaults to now, so a user who never touches the calendar logs today.
        selectedDate = Calendar.getInstance().getTimeInMillis();

        cvSessionDate.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // Calendar.getInstance() starts at the current moment and set() replaces only
                // year, month and day, so the result keeps today's clock time; month is 0-based as
                // CalendarView delivers it, e.g. 2 for March.
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, dayOfMonth);
                selectedDate = cal.getTimeInMillis();

                // The result is discarded here; the check that decides anything runs when the log
                // button is pressed.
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
                // Both a date and a cut type must be present before anything is written.
                if (validateEntries()) {
                    saveHaircut();
                } else {
                    showErrorMessage();
                }
            }
        });

        return v;
    }

    private void showTimeOfDayOptions() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
        alertBuilder.setTitle("What type of cut did you get?");
        // The picked index selects the name stored in cutType and shown on the button, e.g. index
        // 2 gives "Fade".
        final String[] cuts = {"Scalp", "Taper", "Fade", "Trim", "Shape Up"};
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

    private void saveHaircut() {
        // getCurrentUser() is null when nobody is signed in, so this throws NullPointerException
        // without a signed-in user.
        Event haircutEvent = new Event(
                FirebaseAuth.getInstance().getCurrentUser().getUid(),
                "haircut",
                cutType,
                selectedDate,
                "",
                ""
        );
        Map<String, Object> data = new HashMap<>();
        data.put("userid", haircutEvent.getUserId());
        data.put("type", haircutEvent.getType());
        data.put("description", haircutEvent.getDescription());
        // The date comes from the event, so it is selectedDate as last set by the calendar or the
        // default.
        data.put("date", haircutEvent.getDate());
        data.put("timeofday", haircutEvent.getTimeofday());
        data.put("extendedData", haircutEvent.getExtendedData());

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
                        // The form keeps its date and cut, so the user can retry.
                        Toast.makeText(parentActivity, "Could not save your entry. Please try again.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private boolean validateEntries() {
        // selectedDate is always set in onCreateView, so in practice this turns on cutType no
        // longer being "".
        return selectedDate != null && !cutType.isEmpty();
    }

    private void showErrorMessage() {
        // Both buttons only dismiss the dialog; nothing is reset.
        new AlertDialog.Builder(getContext())
                .setTitle("You're missing something")
                .setMessage("Please make sure to select a cut type and date")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create().show();
    }

}
