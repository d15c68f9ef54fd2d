/*
 * Collects a name, username and email, lets the user choose free or paid feedback through a radio
 * group, and after a confirmation dialog opens an email chooser with a prefilled submission. The
 * radio listener keeps submissionType at "Paid" or "Free". The submit button passes it to
 * showDialog, whose text depends on it. On OK, validateEntries checks the three fields and copies
 * name and username into fields, then sendEmail builds the subject and body from them. Order
 * matters: sendEmail reads values that only validateEntries sets.
 */
package com.lorrizo.hurdlex.tools.submit;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorrizo.hurdlex.R;

public class SubmitFragment extends Fragment {
	RelativeLayout layout;
	EditText etName, etUsername, etEmail;
	RadioGroup rgNeedHelp;
	Button btnSubmit;
	/**
	 * Stays "Free" until the radio selection changes, so a user who never taps a radio button
	 * submits as free.
	 */
	String submissionType = "Free";
	/**
	 * sendEmail overwrites this with the invoicing text when the type is paid.
	 */
	String submissionMessage = "PLEASE attach your videos to this email. This video may be featured on Instagram @example_account if we like it!";
	String submissionEnding = "Please include any notes or questions below: ";
	/**
	 * Looked up from the checked id each time Submit is pressed.
	 */
	RadioButton selectedSubmissionType;
	String username, name;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle("Submit Video");
		layout = (RelativeLayout) inflater.inflate(R.layout.fragment_submit, container, false);
		etName = layout.findViewById(R.id.etName);
		etUsername = layout.findViewById(R.id.etUsername);
		etEmail = layout.findViewById(R.id.etEmail);
		rgNeedHelp = layout.findViewById(R.id.rgAdvice);
		rgNeedHelp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Any label other than "No Thanks" counts as paid.
				if (!(selectedSubmissionType.getText().toString().equals("No Thanks"))) {
					submissionType = "Paid";
				} else {
					submissionType = "Free";
				}
			}
		});
		rgNeedHelp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only radioYes means paid; any other id, including -1 when the selection is
				// cleared, means free.
				if (checkedId == R.id.radioYes) {
					submissionType = "Paid";
				} else {
					submissionType = "Free";
				}
			}
		});
		btnSubmit = layout.findViewById(R.id.btnSubmit);

		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// get selected radio button from radioGroup
				int selectedId = rgNeedHelp.getCheckedRadioButtonId();
				
				// find the radiobutton by returned id
				selectedSubmissionType = layout.findViewById(selectedId);
				
				// The dialog receives the type set by the radio listener, not one derived from the
				// button just looked up.
				showDialog(submissionType);
			}
		});
		
		return layout;
	}
	
	private void sendEmail() {
		if (submissionType.equals("Paid")) {
			submissionMessage = "PLEASE attach your videos to this email. Once we receive your video, you will be invoiced from us via the email address you provided. ";
		}
		// A mailto Uri with ACTION_SENDTO limits the handlers to apps that accept mailto
		// addresses.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "submit@videos.example", null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Video Submission - " + username);
		// The body is built as the type, the sender's name, the message and the closing prompt
		// concatenated in that order; a paid send reads "This is a Paid hurdlex video submission
		// from " plus the name, then the invoicing message.
		emailIntent.putExtra(Intent.EXTRA_TEXT, "This is a " + submissionType + " hurdlex video submission from " + name + ". " + submissionMessage + submissionEnding);
		// The chooser is shown on every send, even when only one email app is available.
		startActivity(Intent.createChooser(emailIntent, "Submit Hurdling Video"));
		
	}
	
	/**
	 * Returns false and shows a toast if any field is empty; in that case name and username keep
	 * their earlier values. Whitespace-only input is not empty, so it passes.
	 */
	private boolean validateEntries() {
		
		if ((etName.getText().toString().isEmpty())
				|| (etUsername.getText().toString().isEmpty())
				|| (etEmail.getText().toString().isEmpty())) {
			Toast.makeText(getContext(), "Please enter all required information", Toast.LENGTH_LONG).show();
			return false;
		}
		username = etUsername.getText().toString();
		name = etName.getText().toString();
		return true;
	}
	
	private void showDialog(String type) {
		
		String description;
		if (type.equals("Paid")) {
			description = "You are about to submit a hurdling video to us for feedback. " +
					"For only $50, you will receive detailed feedback, analysis, drills and " +
					"suggestions from a hurdling expert to help get you to the next level!" +
					" After we receive your video, you will be invoiced via email/PayPal and " +
					"will receive your training plan within 3 business days";
		} else {
			description = "You are about to submit a hurdling video for CONSIDERATION of a " +
					"feature on our Instagram. You agree that if selected, we have permission " +
					"to post this video";
		}
		
		// A single listener serves both buttons; Cancel does nothing beyond the dialog closing.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// Validation runs only after the user confirms, so missing entries close
						// the dialog with a toast and Submit must be pressed again.
						if (validateEntries()) {
							sendEmail();
						}

						break;
					
					case DialogInterface.BUTTON_NEGATIVE:
						break;
				}
			}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(description).setPositiveButton("OK", dialogClickListener)
				.setNegativeButton("Cancel", dialogClickListener).show();
	}
}
