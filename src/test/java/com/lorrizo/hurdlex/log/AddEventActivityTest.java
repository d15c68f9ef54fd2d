/*
 * Tests the add-event forms. Each test signs up, opens AddEventActivity with an EVENT_TYPE extra
 * or swaps a form fragment into it, then fills fields, picks from list dialogs and taps save.
 * save() returns the title of a dialog still showing, so a refusal reads "You're missing
 * something" while a success finishes the screen. saved() reads the events collection back.
 * ProgressLogActivityTest also uses choose and saved.
 */
package com.lorrizo.hurdlex.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class AddEventActivityTest extends HurdlexTest {

    /** Picks item i of the form's open picker dialog. */
    static void choose(int i) {
        // Assumes the latest dialog is an androidx AlertDialog with a list; any other dialog fails
        // the cast.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a row view, so getView builds a fresh one from the adapter; i is
        // passed as both position and id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }

    /** The one stored event. */
    static Map<String, Object> saved() {
        Task<QuerySnapshot> t = FirebaseFirestore.getInstance().collection("events").get();
        idle();
        // Zero or several events fail here, before any field is read.
        assertEquals(1, t.getResult().size());
        return t.getResult().getDocuments().get(0).getData();
    }

    static AddEventActivity open(String type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AddEventActivity.class).putExtra("EVENT_TYPE", type);
        return Robolectric.buildActivity(AddEventActivity.class, i).setup().get();
    }

    static void type(AddEventActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String save(AddEventActivity a) {
        // Every form here saves through the btnLogBrushSession id.
        a.findViewById(R.id.btnLogBrushSession).performClick();
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or the latest one is no longer showing, as after a
        // save that only finishes the screen.
        return d != null && d.isShowing() ? ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString() : null;
    }

    @Test
    public void drillFormPicksADrillRefusesMissingRepsAndSaves() {
        String uid = signUp("ann@track.example", "secret1");
        AddEventActivity a = open("drill");
        // The action bar title follows EVENT_TYPE: "drill" gives "Add Drills".
        assertEquals("Add Drills", a.getSupportActionBar().getTitle().toString());
        // In this form, btnTimeOfDay opens the drill picker and then shows the chosen name.
        TextView pick = a.findViewById(R.id.btnTimeOfDay);
        pick.performClick();
        assertEquals("Select a drill", ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        choose(1);
        assertEquals("Cycle Drill", pick.getText().toString());
        type(a, R.id.etSets, "3");

        // Sets are filled but hurdles are not, so the form refuses and stays open.
        assertEquals("You're missing something", save(a));
        assertFalse(a.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        type(a, R.id.etHurdles, "8");
        // The stored date must be at or before this moment and less than 60000 ms earlier, so it
        // is fixed before the save click, not at it.
        long before = System.currentTimeMillis();
        save(a);
        assertTrue(a.isFinishing());
        Map<String, Object> e = saved();
        assertEquals(uid, e.get("userid"));
        assertEquals("drill", e.get("type"));
        assertEquals("Cycle Drill", e.get("description"));
        // Drills store an empty timeofday; sets and hurdles are joined as "3 x 8".
        assertEquals("", e.get("timeofday"));
        assertEquals("3 x 8", e.get("extendedData"));
        assertTrue((Long) e.get("date") <= before && (Long) e.get("date") > before - 60000);
    }

    @Test
    public void noteFormRefusesAMissingCategoryOrText() {
        signUp("ann@track.example", "secret1");
        AddEventActivity a = open("note");
        // A note is refused first with text but no category, then with a category but no text.
        type(a, R.id.etExtendedData, "blocks felt slow");
        assertEquals("You're missing something", save(a));
        ShadowDialog.getLatestDialog().dismiss();

        type(a, R.id.etExtendedData, "");
        a.findViewById(R.id.btnTimeOfDay).performClick();
        // Item 4 of the note picker is "Other"; ProgressLogActivityTest picks item 2, "Arms".
        choose(4);
        assertEquals("Other", ((TextView) a.findViewById(R.id.btnTimeOfDay)).getText().toString());
        assertEquals("You're missing something", save(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void runFormSavesTheRunTypeAndDetails() {
        signUp("ann@track.example", "secret1");
        AddEventActivity a = open("run");
        assertEquals("Add Run", a.getSupportActionBar().getTitle().toString());
        a.findViewById(R.id.btnTimeOfDay).performClick();
        // Item 2 of the run picker is stored as the description "Hills".
        choose(2);
        type(a, R.id.etExtendedData, "6 x 200m");
        save(a);
        assertTrue(a.isFinishing());
        Map<String, Object> e = saved();
        assertEquals("run", e.get("type"));
        assertEquals("Hills", e.get("description"));
        assertEquals("6 x 200m", e.get("extendedData"));
    }

    @Test
    public void weightTrainingFormSavesTheGroupAndSetsByReps() {
        signUp("ann@track.example", "secret1");
        AddEventActivity a = open("training");
        assertEquals("Add Weight Training", a.getSupportActionBar().getTitle().toString());
        a.findViewById(R.id.btnTimeOfDay).performClick();
        // Item 2 of the training picker is "Back/Shoulders"; 4 sets and 10 reps are stored as "4 x
        // 10".
        choose(2);
        type(a, R.id.etSets, "4");
        type(a, R.id.etHurdles, "10");
        save(a);
        assertTrue(a.isFinishing());
        Map<String, Object> e = saved();
        assertEquals("training", e.get("type"));
        assertEquals("Back/Shoulders", e.get("description"));
        assertEquals("4 x 10", e.get("extendedData"));
    }

    /** A form the add-event menu does not list, put into the add-event screen by its caller. */
    static AddEventActivity host(Fragment form) {
        // A note screen serves as the host. commitNow makes the new form's views exist as soon as
        // the call returns.
        AddEventActivity a = open("note");
        a.getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, form).commitNow();
        return a;
    }

    @Test
    public void ragFormSavesThePickedTimeAsTheTimeOfDay() {
        signUp("ann@track.example", "secret1");
        AddEventActivity a = host(new AddDuragDialogFragment());
        a.findViewById(R.id.btnRagType).performClick();
        // Item 0 of the rag picker is stored as type "rag_up".
        choose(0);
        TimePicker time = a.findViewById(R.id.tpRagTime);
        // 15:07 is stored as "3:07 PM": 12-hour text with a two-digit minute.
        time.setHour(15);
        time.setMinute(7);
        save(a);
        assertTrue(a.isFinishing());
        Map<String, Object> e = saved();
        assertEquals("rag_up", e.get("type"));
        assertEquals("3:07 PM", e.get("timeofday"));
        // Fields this form lacks are stored as empty strings rather than left out.
        assertEquals("", e.get("description"));
        assertEquals("", e.get("extendedData"));
    }

    @Test
    public void wolfEntryShowsInTheTrainingLog() {
        signUp("ann@track.example", "secret1");
        AddEventActivity a = host(new AddWolfDialogFragment());
        a.findViewById(R.id.btnWolfType).performClick();
        choose(0);
        type(a, R.id.etWolfDescription, "first week");
        save(a);
        assertTrue(a.isFinishing());
        // Opens the real log screen with no intent; its one row must show the text typed into the
        // wolf form.
        ProgressLogActivity log = ProgressLogActivityTest.open(null).get();
        assertEquals(1, ProgressLogActivityTest.rows(log));
        assertEquals("first week", ProgressLogActivityTest.text(ProgressLogActivityTest.rowView(log, 0), R.id.tvEventDescription));
    }
}
