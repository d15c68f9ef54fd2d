/*
 * Shows a form where the user picks a rag state from a two-choice dialog and a clock time from a
 * TimePicker, then writes one event document to the Firestore "events" collection. The choice
 * dialog stores a code in ragTypeString and relabels the button. The log button reads that field
 * and either saves or shows an error dialog. The time of day is formatted by getTime, while the
 * stored date is the moment of saving. A successful write finishes the host activity; a failed
 * write leaves the form open and shows a toast.
 */
package com.lorrizo.hurdlex.log;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;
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

import java.util.HashMap;
import java.util.Map;

public class AddDuragDialogFragment extends BaseFragment {

    Button btnTimeOfDay, btnLogSession, btnRagType;
    EditText etRagDescription, etSessionLength;
    TimePicker tpRagTime;
    private Long selectedDate;
    private String cutType = "";
    private String ragTypeString = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_add_durag, container, false);

        btnLogSession = v.findViewById(R.id.btnLogBrushSession);
        btnRagType = v.findViewById(R.id.btnRagType);
        btnRagType.setOnClickListener(view -> showDuragOptions());
        tpRagTime = v.findViewById(R.id.tpRagTime);

        btnLogSession.setOnClickListener(view -> {
            // ragTypeString starts as "", so the log button shows the error dialog until an item
            // in the rag dialog has been picked.
            if (ragTypeString != null && !ragTypeString.isEmpty()) {
                saveRagEvent();
            } else {
                showErrorMessage();
            }
        });

        return v;
    }

    private void showDuragOptions() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
        alertBuilder.setTitle("Select Rag Type");
        String[] cuts = {"Ragged Up", "Unragged"};
        // Item index 0 maps to the stored code "rag_up" and index 1 to "unrag"; the button shows
        // an upper-case label rather than the code.
        alertBuilder.setItems(cuts, (dialogInterface, selected) -> {
            switch (selected) {
                case 0:
                    ragTypeString = "rag_up";
                    btnRagType.setText("RAGGED UP");
                    break;
                case 1:
                    ragTypeString = "unrag";
                    btnRagType.setText("UNRAGGED");
                    break;
            }
            // cutType keeps the display label, for example "Unragged" for index 1, and is not
            // written to Firestore.
            cutType = cuts[selected];
            validateEntries();
        });

        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    /**
     * Converts a 24-hour hour and minute into 12-hour text: hour 0 becomes 12 AM, 12 stays PM, 13
     * to 23 drop by 12 and are PM, and 1 to 11 are AM. For example getTime(0, 5) gives "12:05 AM"
     * and getTime(15, 30) gives "3:30 PM"; hours are never zero-padded.
     */
    public String getTime(int hr, int min) {
        String ampm = "PM";
        if (hr == 0) {
            ampm = "AM";
            hr += 12;
        } else if (hr == 12)
            ampm = "PM";
        else if (hr > 12) {
            ampm = "PM";
            hr -= 12;
        } else
            ampm = "AM";

        // Minutes below 10 get a leading zero, so 7 becomes "07"; larger minutes are appended as
        // plain numbers.
        return new StringBuilder().append(hr).append(":")
                .append(min < 10 ? "0" + min : min).append(" ").append(ampm).toString();

    }

    private void saveRagEvent() {
        // TimePicker reports hours as 0 to 23 whatever its display mode, which is why getTime does
        // the 12-hour conversion.
        String timeString = getTime(tpRagTime.getHour(), tpRagTime.getMinute());
        // getCurrentUser() returns null when nobody is signed in, so saving needs a signed-in user
        // or this line throws NullPointerException.
        Event ragEvent = new Event(
                FirebaseAuth.getInstance().getCurrentUser().getUid(),
                ragTypeString,
                "",
                System.currentTimeMillis(),
                timeString,
                ""
        );
        Map<String, Object> data = new HashMap<>();
        data.put("userid", ragEvent.getUserId());
        data.put("type", ragEvent.getType());
        data.put("description", ragEvent.getDescription());
        // The stored date is a fresh System.currentTimeMillis() read, not the event's own date, so
        // it can differ from the constructor's timestamp by a few milliseconds.
        data.put("date", System.currentTimeMillis());
        data.put("timeofday", ragEvent.getTimeofday());
        data.put("extendedData", ragEvent.getExtendedData());

        // add() writes the map as a new document with a generated ID; exactly one of the two
        // listeners runs when the write completes.
        FirebaseFirestore.getInstance().collection("events")
                .add(data)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        try {
                            // Finishing the host activity closes the form; null and illegal-state
                            // exceptions are swallowed so a callback arriving after the screen is
                            // gone does not crash.
                            parentActivity.finish();
                        } catch (NullPointerException exception) {
                        } catch (IllegalStateException illegalStateException) {
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The form keeps its choices, so the user can press log again.
                        Toast.makeText(parentActivity, "Could not save your entry. Please try again.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Returns true whenever ragTypeString is non-null, including its initial ""; the emptiness
     * check lives in the log button's handler.
     */
    private boolean validateEntries() {
        return ragTypeString != null;
    }

    private void showErrorMessage() {
        // Both buttons only dismiss the dialog; no choice is reset.
        new AlertDialog.Builder(getContext())
                .setTitle("You're missing something")
                .setMessage("Please make sure to select a rag type and date")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create().show();
    }

}
