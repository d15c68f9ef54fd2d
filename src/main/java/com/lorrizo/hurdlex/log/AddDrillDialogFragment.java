/*
 * Form for logging a drill: two counts typed into etSets and etReps, a day picked on a calendar
 * and a drill name chosen from a dialog. The calendar and dialog listeners store the day and drill
 * name in fields that validateEntries reads. The log button saves only when all four values are
 * present, otherwise it shows an error dialog. saveDrill writes one document to the Firestore
 * events collection, then finishes the parent activity on success or shows a toast on failure.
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

public class AddDrillDialogFragment extends BaseFragment {

    Button btnLogSession;
    Button btnTimeOfDay;
    EditText etSets;
    EditText etReps;
    CalendarView cvSessionDate;
    /**
     * Epoch millis of the chosen day, defaulting to now in onCreateView.
     */
    private Long selectedDate;
    /**
     * Name of the chosen drill; empty until picked, which fails validation.
     */
    private String cutType = "";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_add_drill, parent, false);
        btnTimeOfDay = mView.findViewById(R.id.btnTimeOfDay);
        btnLogSession = mView.findViewById(R.id.btnLogBrushSession);
        cvSessionDate = mView.findViewById(R.id.cvBrushDate);
        etSets = mView.findViewById(R.id.etSets);
        // etReps reads the view with id etHurdles; its text becomes the right-hand number in
        // extendedData.
        etReps = mView.findViewById(R.id.etHurdles);

        Calendar cal = Calendar.getInstance();
        selectedDate = cal.getTimeInMillis();


        cvSessionDate.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // Month is zero-based and the present clock time is kept, so picking 1 June yields
                // month 5 at the current hour and minute.
                calendar.set(year, month, dayOfMonth);
                selectedDate = calendar.getTimeInMillis();
                validateEntries();
            }
        });

        btnTimeOfDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeOfDayOptions();
            }
        });

        btnLogSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateEntries()) {
                    saveDrill();
                } else {
                    showErrorMessage();
                }
            }
        });


        return mView;
    }


    /**
     * Lists the four drill names; which indexes options, e.g. 1 stores Cycle Drill and shows it on
     * btnTimeOfDay.
     */
    private void showTimeOfDayOptions(){
        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(getContext());
        alertdialogbuilder.setTitle("Select a drill");
        final String[] options = {"One Step Drill", "Cycle Drill", "Five Step Drill", "Lead Leg Wall Drill"};
        alertdialogbuilder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cutType = options[which];
                btnTimeOfDay.setText(cutType);
                validateEntries();
            }
        });

        AlertDialog dialog = alertdialogbuilder.create();
        dialog.show();
    }

    private void saveDrill() {
        // Needs a signed-in user; getCurrentUser returns null otherwise and this line throws.
        String currentUserID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Sets and reps are joined as text, e.g. 3 and 8 give "3 x 8"; neither is parsed.
        String data = etSets.getText().toString() + " x " + etReps.getText().toString();
        // Unlike brush sessions, timeofday is empty and the detail goes in extendedData, with the
        // drill name as description.
        Event event = new Event(currentUserID, "drill", cutType, selectedDate, "", data);
        Map<String, Object> eventmap = new HashMap<>();
        eventmap.put("userid", event.getUserId());
        eventmap.put("type", event.getType());
        eventmap.put("description", event.getDescription());
        eventmap.put("date", event.getDate());
        eventmap.put("timeofday", event.getTimeofday());
        eventmap.put("extendedData", event.getExtendedData());
        FirebaseFirestore.getInstance().collection("events")
                .add(eventmap)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        try{
                            // A null parentActivity or an IllegalStateException from finish is
                            // swallowed so the callback ends quietly.
                            parentActivity.finish();
                        }catch(NullPointerException | IllegalStateException ignored){}
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The form keeps its entries, so the user can press log again.
                        Toast.makeText(parentActivity, "Could not save your entry. Please try again.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private boolean validateEntries(){
        // All four must hold; only emptiness of the two count fields is checked.
        return selectedDate != null && !cutType.isEmpty() && !etSets.getText().toString().isEmpty() && !etReps.getText().toString().isEmpty();
    }

    private void showErrorMessage(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Both buttons just dismiss; nothing in the form is reset.
        AlertDialog alertDialog = builder.setTitle("You\'re missing something")
                .setMessage("Please make sure to add required data!")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        alertDialog.show();
    }

}
