/*
 * Shows a screen whose button opens a confirmation dialog and, on OK, hands a prefilled text
 * message to whatever SMS app the device offers. onCreateView inflates the layout and wires the
 * button to showDialog. The dialog's positive button calls composeSmsMessage with a fixed body and
 * contact number, while Cancel only closes the dialog.
 */
package com.lorrizo.hurdlex.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorrizo.hurdlex.R;

public class HelpMeFragment extends Fragment {

    RelativeLayout layout;
    Button btnSubmit;
    EditText etUsername, etName, etEmail;
    String name, username;
    String submissionType = "Free";
    String submissionMessage = "PLEASE attach your videos to this email. This video may be featured on Instagram @trackcoach_example if we like it!";
    String submissionEnding = "Please include any notes or questions below: ";

    public HelpMeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getActivity() is non-null while the fragment is attached, which holds during
        // onCreateView, so the title is set here rather than in the constructor.
        getActivity().setTitle("Connect with a coach");
        // attachToRoot is false so the fragment manager, not the inflater, adds the returned view
        // to container; the cast requires the layout's root to be a RelativeLayout.
        layout = (RelativeLayout) inflater.inflate(R.layout.fragment_help_me, container, false);
        btnSubmit = layout.findViewById(R.id.btnConnect);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
        return layout;
    }

    private void sendEmail() {
        if (submissionType.equals("Paid"))
            submissionMessage = "PLEASE attach your videos to this email. Once we receive your video, you will be invoiced from us via the email address you provided. ";

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "submit@video-coach.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Video Submission - " + username);
        emailIntent.putExtra(Intent.EXTRA_TEXT, "This is a " + submissionType + " hurdlex video submission from " + name + ". " + submissionMessage + submissionEnding);
        startActivity(Intent.createChooser(emailIntent, "Submit Hurdling Video"));
    }

    private boolean validateEntries() {
        if (!etName.getText().toString().isEmpty() && !etUsername.getText().toString().isEmpty() && !etEmail.getText().toString().isEmpty()) {
            username = etUsername.getText().toString();
            name = etName.getText().toString();
            return true;
        } else
            Toast.makeText(getContext(), "Please enter all required information", Toast.LENGTH_LONG).show();
        return false;
    }

    private void showDialog() {
        // One listener serves both buttons and which tells them apart; any other value falls
        // through the switch and does nothing.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        composeSmsMessage("CONFIRMATION CODE", "5555550100");
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        // Each builder setter returns the builder, so the message and both buttons are chained
        // before show() creates and displays the dialog in one call.
        builder.setMessage("You are about to be connected to a hurdling professional via SMS, please have your confirmation code ready.").setPositiveButton("OK", dialogClickListener).setNegativeButton("Cancel", dialogClickListener).show();

    }

    /**
     * Only builds and launches an intent; the message is sent, or not, by the SMS app the user
     * ends up in.
     */
    public void composeSmsMessage(String message, String contact) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + contact)); // This ensures only SMS apps respond
        // sms_body is the extra that messaging apps commonly read to prefill the text; an app that
        // ignores it opens with an empty message.
        intent.putExtra("sms_body", message);
        // resolveActivity returns null when no installed app handles smsto, for example on a
        // device without messaging, so launching is skipped instead of letting startActivity throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
