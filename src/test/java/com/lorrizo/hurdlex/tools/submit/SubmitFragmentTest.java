/*
 * Drives the video submission fragment. The three fields are filled, Submit shows a confirmation,
 * and OK builds an email intent wrapped in a chooser. Its subject carries the username, and its
 * body carries the name and says free or paid. The Yes radio switches to the paid wording, and an
 * empty required field yields a toast instead of an intent.
 */
package com.lorrizo.hurdlex.tools.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SubmitFragmentTest extends HurdlexTest {

    private static AppCompatActivity open() {
        // A plain activity hosts the fragment; commitNow creates its view at once, so the fields
        // can be found right after open().
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SubmitFragment()).commitNow();
        return activity;
    }

    /**
     * Fills name, username and email; the tests expect the name in the body and the username in
     * the subject.
     */
    private static void fill(AppCompatActivity a) {
        ((EditText) a.findViewById(R.id.etName)).setText("Ann Hurdle");
        ((EditText) a.findViewById(R.id.etUsername)).setText("annh");
        ((EditText) a.findViewById(R.id.etEmail)).setText("ann@track.example");
    }

    /** Taps Submit and returns the confirmation's message after pressing OK. */
    private static String submitAndConfirm(AppCompatActivity a) {
        a.findViewById(R.id.btnSubmit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    @Test
    public void filledFormSendsFreeSubmissionByEmail() {
        AppCompatActivity a = open();
        assertEquals("Submit Video", a.getTitle().toString());
        fill(a);
        String message = submitAndConfirm(a);
        // Without tapping Yes the submission is free, so the free wording must appear in the
        // confirmation.
        assertTrue(message.contains("CONSIDERATION of a feature on our Instagram"));

        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // getSchemeSpecificPart drops the scheme, so only the address itself is compared.
        assertEquals("submit@videos.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Video Submission - annh", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("This is a Free hurdlex video submission from Ann Hurdle."));
    }

    @Test
    public void yesMakesThePaidSubmission() {
        AppCompatActivity a = open();
        fill(a);
        // Tapping Yes switches both the confirmation text and the email body to the paid wording.
        a.findViewById(R.id.radioYes).performClick();
        String message = submitAndConfirm(a);
        assertTrue(message.contains("For only $50"));

        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.startsWith("This is a Paid hurdlex video submission from Ann Hurdle."));
        assertTrue(body.contains("you will be invoiced"));
    }

    @Test
    public void missingFieldShowsToastAndSendsNothing() {
        AppCompatActivity a = open();
        fill(a);
        ((EditText) a.findViewById(R.id.etEmail)).setText("");
        // The confirmation still appears with an empty email; the check runs only after OK, which
        // then shows the toast and starts nothing.
        submitAndConfirm(a);
        assertEquals("Please enter all required information", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
