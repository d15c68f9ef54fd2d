/*
 * Collects a wolf entry from the user and stores it as a document in the Firestore "events"
 * collection. onCreateView wires three inputs. The type button opens a two-item picker that sets
 * wolfTypeString, and the calendar updates selectedDate. The log button runs validateEntries and
 * then either saves or shows an error dialog. Because selectedDate starts at the current time, a
 * submission only needs a type to pass validation, and a confirmed write finishes the hosting
 * activity.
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

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lorrizo.hurdlex.BaseFragment;
import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.model.Event;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AddWolfDialogFragment extends BaseFragment {

    Button btnLogSession, btnSelectWolf;
    CalendarView cvSessionDate;
    EditText etWolfDescription;
    /**
     * cutType receives the picker's display label, while wolfTypeString holds the stored value;
     * only wolfTypeString is checked and saved.
     */
    private String cutType = "";
    private String wolfTypeString = "";
    /**
     * Epoch milliseconds of the chosen day; set to now when the view is created, then replaced on
     * every calendar change.
     */
    private Long selectedDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_wolf, container, false);

        btnLogSession = view.findViewById(R.id.btnLogBrushSession);
        cvSessionDate = view.findViewById(R.id.cvWolfStart);
        etWolfDescription = view.findViewById(R.id.etWolfDescription);

        btnSelectWolf = view.findViewById(R.id.btnWolfType);
        btnSelectWolf.setOnClickListener(v -> showWolfingOptions());

        // Default value, so the date check passes even if the user never touches the calendar.
        selectedDate = Calendar.getInstance().getTimeInMillis();
        // The listener receives year, zero-based month and day of month. c.set leaves the hour and
        // minute of getInstance() untouched, so picking day 5 with month index 2 saves that March
        // day at the current clock time.
        cvSessionDate.setOnDateChangeListener((calendarView, year, month, dayOfMonth) -> {
            Calendar c = Calendar.getInstance();
            c.set(year,month,dayOfMonth);

            selectedDate = c.getTimeInMillis();
            validateEntries();
        });

        btnLogSession.setOnClickListener(v -> {
            if (validateEntries()) {
                saveWolf();
            } else {
                showErrorMessage();
            }
        });

        return view;
    }

    private void showWolfingOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Select Wolf Type");
        final String[] wolfTypes = {"Started Wolf", "Ended Wolf"};

        // Index i follows the wolfTypes order: 0 stores "wolf_start" and 1 stores "wolf_end", and
        // the button label shows the choice.
        builder.setItems(wolfTypes, (dialogInterface, i) -> {
            switch (i) {
                case 0:
                    wolfTypeString = "wolf_start";
                    btnSelectWolf.setText("WOLF STARTED");
                    break;
                case 1:
                    wolfTypeString = "wolf_end";
                    btnSelectWolf.setText("WOLF ENDED");
                    break;
            }
            cutType = wolfTypes[i];

            validateEntries();
        });

        builder.create().show();
    }

    private void saveWolf() {
        // The user id is read from the signed-in account at save time. The description is taken as
        // typed and may be empty, and selectedDate supplies the date.
        Event event = new Event(FirebaseAuth.getInstance().getCurrentUser().getUid(),
                wolfTypeString,
                etWolfDescription.getText().toString(),
                selectedDate, "", "");

        // The Event values are copied into the map; Firestore's add assigns a new document id for
        // each save.
        Map<String, Object> data = new HashMap<>();
        data.put("userid", event.getUserId());
        data.put("type", event.getType());
        data.put("description", event.getDescription());
        data.put("date", event.getDate());
        data.put("timeofday", event.getTimeofday());
        data.put("extendedData", event.getExtendedData());


        FirebaseFirestore
                .getInstance()
                .collection("events")
                .add(data)
                .addOnSuccessListener(documentReference -> {
                    try {
                        // Closes the host activity once the write is confirmed; a failed write
                        // leaves the screen open with a message.
                        parentActivity.finish();
                    } catch (NullPointerException | IllegalStateException e) {
                        // Ignored when the fragment has no parent activity
                    }

                })
                .addOnFailureListener(e -> Toast.makeText(parentActivity, "Could not save your entry. Please try again.", Toast.LENGTH_LONG).show());
    }

    /**
     * Returns true only when a date is set and a type has been picked; the description is
     * optional.
     */
    private boolean validateEntries() {

        boolean isReadyToSubmit = false;

        // Check each type
        if (selectedDate == null) {
            isReadyToSubmit = false;
        } else if (wolfTypeString.isEmpty() || wolfTypeString == null) {
            isReadyToSubmit = false;
        } else {
            isReadyToSubmit = true;
        }

        return isReadyToSubmit;
    }

    private void showErrorMessage() {
        // Both buttons just dismiss the dialog, leaving the entered values in place for another
        // try.
        new AlertDialog.Builder(getContext())
                .setTitle("You're missing something")
                .setMessage("Please make sure to select a wolf type and date")

                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }})

                .create().show();
    }
}
