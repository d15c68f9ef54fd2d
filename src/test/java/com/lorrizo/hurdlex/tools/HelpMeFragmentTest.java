/*
 * Drives the coach-contact fragment from its button through the confirmation dialog, then checks
 * what happens on OK. With an SMS app registered, it starts a send-to intent carrying the coach
 * number and a fixed body. Without one, it starts nothing. connectAndConfirm does the shared steps
 * and returns the host, so each test can inspect the started intent.
 */
package com.lorrizo.hurdlex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class HelpMeFragmentTest extends HurdlexTest {

    // Nothing in the app starts this screen, so it is hosted in a plain activity.
    private static AppCompatActivity connectAndConfirm() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment and creates its view at once, so the title and button
        // can be checked on the next lines.
        a.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new HelpMeFragment()).commitNow();
        assertEquals("Connect with a coach", a.getTitle().toString());
        a.findViewById(R.id.btnConnect).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are about to be connected to a hurdling professional via SMS, please have your confirmation code ready.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // idle() lets work posted by the OK handler run before the caller looks for a started
        // activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return a;
    }

    @Test
    public void okOpensTheSmsAppWithTheCoachNumber() {
        ResolveInfo sms = new ResolveInfo();
        sms.activityInfo = new ActivityInfo();
        sms.activityInfo.packageName = "com.example.sms";
        sms.activityInfo.name = "com.example.sms.Compose";
        // Registering a handler for this exact send-to intent makes it resolve. The second test
        // leaves it unregistered and expects nothing to start, so the fragment starts the intent
        // only when a handler exists.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5555550100")), sms);

        Intent sent = shadowOf(connectAndConfirm()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("smsto:5555550100", sent.getData().toString());
        assertEquals("CONFIRMATION CODE", sent.getStringExtra("sms_body"));
    }

    @Test
    public void withoutAnSmsAppNothingStarts() {
        assertNull(shadowOf(connectAndConfirm()).getNextStartedActivity());
    }
}
