/*
 * Form for logging a brush session: minutes typed into a text field, a day picked on a calendar
 * and a time of day chosen from a dialog. Listeners set in onCreateView keep the chosen day and
 * time of day in fields, which validateEntries reads. The log button saves only when all three are
 * filled, otherwise it shows an error dialog. Saving writes one document to the Firestore events
 * collection and finishes the parent activity on success, or shows a toast on failure.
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

public class AddBrushSessionDialogFragment extends BaseFragment {

    Button btnLogSession;
    Button btnTimeOfDay;
    EditText etSessionLength;
    CalendarView cvSessionDate;
    /**
     * Epoch millis of the chosen day; set to now in onCreateView so the form is complete without
     * touching the calendar.
     */
    private Long selectedDate;
    /**
     * Empty until an option is picked, which keeps validateEntries false.
     */
    private String timeOfDay = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to parent
        // itself.
        View mView = inflater.inflate(R.layout.fragment_add_brush_session, parent, false);
        etSessionLength = mView.findViewById(R.id.etSessionLength);
        btnTimeOfDay = mView.findViewById(R.id.btnTimeOfDay);
        btnLogSession = mView.findViewById(R.id.btnLogBrushSession);
        cvSessionDate = mView.findViewById(R.id.cvBrushDate);

        Calendar cal = Calendar.getInstance();
        selectedDate = cal.getTimeInMillis();

        etSessionLength.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                validateEntries();
            }
        });

        cvSessionDate.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // set keeps the current hour, minute and second from getInstance; month is
                // zero-based, so picking 5 March gives month 2 and a timestamp on that day at the
                // present clock time.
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
                    saveBrushSession();
                } else {
                    showErrorMessage();
                }
            }
        });


        return mView;
    }


    private void showTimeOfDayOptions(){
        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(getContext());
        alertdialogbuilder.setTitle("When did you brush?");
        final String[] options = {"Morning", "Afternoon", "Night"};
        // which indexes options, e.g. 2 stores Night and shows it on the button.
        alertdialogbuilder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                timeOfDay = options[which];
                btnTimeOfDay.setText(options[which]);
                validateEntries();
            }
        });

        AlertDialog dialog = alertdialogbuilder.create();
        dialog.show();
    }

    private void saveBrushSession() {
        // A signed-in user is required; with none, getCurrentUser returns null and this call
        // throws.
        String currentUserID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The minutes text is stored as typed with a suffix, e.g. 12 becomes "12 Minutes";
        // extendedData is empty for this type.
        Event event = new Event(currentUserID, "brush_session", etSessionLength.getText().toString() + " Minutes", selectedDate, timeOfDay, "");
        // Keys are the stored field names; userid and timeofday are all lowercase.
        Map<String, Object> eventmap = new HashMap<>();
        eventmap.put("userid", event.getUserId());
        eventmap.put("type", event.getType());
        eventmap.put("description", event.getDescription());
        eventmap.put("date", event.getDate());
        eventmap.put("timeofday", event.getTimeofday());
        eventmap.put("extendedData", event.getExtendedData());
        // Firestore assigns the document id.
        FirebaseFirestore.getInstance().collection("events")
                .add(eventmap)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        // A NullPointerException from a null parentActivity, or an
                        // IllegalStateException from finish, is swallowed so the callback ends
                        // quietly.
                        try{
                            parentActivity.finish();
                        }catch(NullPointerException | IllegalStateException ignored){}
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The form stays open with its entries, so the user can press log again.
                        Toast.makeText(parentActivity, "Could not save your entry. Please try again.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private boolean validateEntries(){
        // Only emptiness is checked: the minutes text is not parsed, so any non-empty entry
        // passes, and selectedDate is non-null once onCreateView has run.
        return selectedDate != null && !timeOfDay.isEmpty() && !etSessionLength.getText().toString().isEmpty();
    }

    private void showErrorMessage(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Both buttons only dismiss the dialog, leaving the form as it was.
        AlertDialog alertDialog = builder.setTitle("You\'re missing something")
                .setMessage("Please make sure to enter brush session minutes and date")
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
