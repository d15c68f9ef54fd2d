/*
 * Builds a table of goal touchdown times for hurdle races from an event, a gender and a goal time.
 * The user picks an event from the dropdown, picks a gender from the radio group and types a time;
 * validateEntries slides the calculate button up once the event and time are filled in. Tapping
 * calculate shows the progress bar and hides the button. After 2.2 seconds,
 * calculateTouchdownTimes parses the time, scales each hurdle's coefficient by it into the fields
 * h1 to h10, and hands the positive results as strings to TouchdownRecyclerAdapter. A boolean in
 * shared preferences keeps the intro dialog showing until its OK button is pressed.
 */
package com.lorrizo.hurdlex.tools.touchdown;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asksira.dropdownview.DropDownView;
import com.asksira.dropdownview.OnDropDownSelectionListener;
import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TouchdownFragment extends Fragment {

    RelativeLayout layout;
    /**
     * Holds the goal time divided by 100 during a calculation, so each coefficient acts as a
     * percentage of the goal time.
     */
    double t = 0;
    RecyclerView rvTouchDownTimes;
    TouchdownRecyclerAdapter touchdownRecyclerAdapter;
    EditText etTargetTime;
    ProgressBar pbLoading;
    List<String> elegibleEvents;
    /**
     * Starts as "Male" and is overwritten with the checked radio button's label at each
     * calculation, so its check in validateEntries passes before any gender is chosen.
     */
    String gender = "Male";
    /**
     * Stays empty until a dropdown choice is made, which keeps validateEntries from showing the
     * calculate button.
     */
    String selectedEvent = "";
    /**
     * Filled by calculateTouchdownTimes; for 60mh and 300mh the slots after the event's last
     * hurdle are set to zero so addTouchDownTime drops them.
     */
    double h1,h2,h3,h4,h5,h6,h7,h8,h9,h10;
    DropDownView ddvEvent;
    RadioGroup rgGender;
    RadioButton selectedGenderButton;
    Animation slideUp,slideDown;
    Button btnCalculate;
    NestedScrollView hurdlexScrollView;
    Animation fadeIn,fadeOut;
    /**
     * Cleared at the start of each calculation and passed to a new adapter afterwards, so the
     * table shows only the latest run.
     */
    List<String> touchdownTimes;

    Typeface digital;


    /**
     * Created in onCreateView before the intro dialog can show, because the dialog's OK handler
     * writes through it.
     */
    SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("Touchdown Table");
        // Loaded once here and handed to every adapter, which applies it to each time row.
        digital = Typeface.createFromAsset(getContext().getAssets(),"fonts/digital.ttf");
        slideUp = AnimationUtils.loadAnimation(getContext(),R.anim.slide_up);
        slideDown = AnimationUtils.loadAnimation(getContext(),R.anim.slide_down);
        fadeIn = AnimationUtils.loadAnimation(getContext(),android.R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(getContext(),android.R.anim.fade_out);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = (RelativeLayout) inflater.inflate(R.layout.fragment_touchdown,container,false);

        SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("hurdlex", Context.MODE_PRIVATE);
        editor = preferences.edit();

        // The flag defaults to true, so the intro appears on every visit until its OK button
        // stores false.
        boolean showIntro = preferences.getBoolean("touchdown",true);

        // The dialog cannot be cancelled, so only the OK button dismisses it and clears the flag.
        if(showIntro){
            showTouchdownTutorial();
        }
        pbLoading = layout.findViewById(R.id.pbLoading);

        elegibleEvents = new ArrayList<>();
        touchdownTimes = new ArrayList<>();

        // The dropdown positions follow this order, and onItemSelected maps the chosen index back
        // through this list, so the two must stay in step.
        elegibleEvents.add("60mh");
        elegibleEvents.add("100mh");
        elegibleEvents.add("110mh");
        elegibleEvents.add("300mh");
        elegibleEvents.add("400mh");

        rgGender = layout.findViewById(R.id.rgGender);
        ddvEvent = layout.findViewById(R.id.ddvEvent);
        btnCalculate = layout.findViewById(R.id.btnCalculate);
        etTargetTime = layout.findViewById(R.id.etTargetTime);

        etTargetTime.setOnKeyListener(new View.OnKeyListener(){

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter or D-pad centre triggers validation and hides
                // the keyboard; returning true marks the key as handled, while other keys return
                // false and reach the field as usual.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) ||
                                (keyCode == KeyEvent.KEYCODE_ENTER))) {
                    validateEntries();
                    hideKeyboard(getContext(),etTargetTime);
                    return true;
                }
                return false;
            }
        });

        hurdlexScrollView = layout.findViewById(R.id.hurdlexScrollview);

        ddvEvent.setDropDownListItem(elegibleEvents);
        ddvEvent.setOnSelectionListener(new OnDropDownSelectionListener() {
            @Override
            public void onItemSelected(DropDownView dropDownView, int i) {
                selectedEvent = elegibleEvents.get(i);

            }
        });

        btnCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button slides away and is gone while the delayed calculation is pending; it
                // returns only when validateEntries runs again.
                pbLoading.setVisibility(View.VISIBLE);
                etTargetTime.clearFocus();
                slideDownView(btnCalculate);
                final Handler handler = new Handler();
                // Results appear after a fixed 2.2 second delay while the progress bar shows; the
                // runnable skips them if the user has left the screen by then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() != null) calculateTouchdownTimes();
                    }
                }, 2200);
            }
        });


        rvTouchDownTimes = layout.findViewById(R.id.rvTouchDownTimes);
        rvTouchDownTimes.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        rvTouchDownTimes.setLayoutManager(new LinearLayoutManager(getContext()));
        // With nested scrolling off, the list moves with the outer NestedScrollView instead of
        // scrolling on its own.
        rvTouchDownTimes.setNestedScrollingEnabled(false);

        // The focus flag is ignored, so both gaining and losing focus on any of the three inputs
        // re-run validateEntries.
        ddvEvent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                validateEntries();
            }
        });
        etTargetTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                validateEntries();
            }
        });
        rgGender.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                validateEntries();
            }
        });

        hurdlexScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Any scroll that does not move up (scrollY at or above oldScrollY) hides a
                // visible calculate button; scrolling up does not bring it back.
                if(scrollY>=oldScrollY) {
                    if (btnCalculate.getVisibility() == View.VISIBLE) {
                        slideDownView(btnCalculate);
                    }
                }

            }
        });




        return layout;
    }

    /**
     * Takes the window token from the given view, so the view must be attached to a window for the
     * keyboard to close.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm =(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    private void showTouchdownTutorial(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String message = "Touchdown tables help you set goals for yourself by giving you the times at which your lead leg should touch the track after each hurdle. Select your desired event, gender, enter your goal time and tap calculate to generate your table and use these marks to push yourself in training. ";
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Storing false makes the next onCreateView skip the intro.
                        editor.putBoolean("touchdown", false);
                        editor.apply();
                        editor.commit();


                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void slideUpView(View v){
        v.setVisibility(View.VISIBLE);
        // The view is made visible first, then animated from its own height below its place up to
        // rest; a view with height zero shows no travel.
        TranslateAnimation animate = new TranslateAnimation(0,0, v.getHeight(),0);

        animate.setDuration(500);
        animate.setFillAfter(true);
        v.startAnimation(animate);


    }
    public void slideDownView(View v){
        // The view is set to GONE right after the animation starts; the slide runs from its place
        // down by its own height.
        TranslateAnimation animate = new TranslateAnimation(0,0, 0,v.getHeight());

        animate.setDuration(500);
        animate.setFillAfter(true);
        v.startAnimation(animate);
        v.setVisibility(View.GONE);

    }

    private void validateEntries(){
        // Shows the button once the gender, event and goal time are all non-empty; it never hides
        // the button itself.
        if((!gender.isEmpty()) && (!selectedEvent.isEmpty()) && (!etTargetTime.getText().toString().isEmpty())){
            slideUpView(btnCalculate);
        }
    }

    private void calculateTouchdownTimes(){
        touchdownTimes.clear();
        // The gender comes from the checked button's text, so the branches below match only when
        // that text is exactly "Male" or "Female".
        int selectedId = rgGender.getCheckedRadioButtonId();

        selectedGenderButton = layout.findViewById(selectedId);
        gender = selectedGenderButton.getText().toString();

        Log.d("xHurdle Target",etTargetTime.getText().toString());

        // validateEntries only checks that the field is non-empty, so text that is not a number
        // ends the calculation here: the table is hidden and the field gets a note.
        try {
            t = Double.parseDouble(etTargetTime.getText().toString());
        } catch (NumberFormatException ex) {
            pbLoading.setVisibility(View.GONE);
            rvTouchDownTimes.setVisibility(View.GONE);
            etTargetTime.setError("Enter a goal time such as 13.50");
            return;
        }
        // For example, a 110mh goal of 13.50 gives t = 0.135, so h1 = 18.502 × 0.135 = 2.49777 and
        // h10 = 90.936 × 0.135 = 12.27636, which the adapter shows as 2.5 and 12.28.
        t = t/100;

        // Only 60mh and 400mh use separate coefficients for each gender; 110mh, 300mh and 100mh
        // use one set. 60mh fills five hurdles, 300mh fills seven, and the other events fill all
        // ten.
        if(selectedEvent.equals("60mh")){
            if(gender.equals("Female")){
                h1 = (29.066) * t;
                h2 = (41.6) * t;
                h3 = (53.866 ) * t;
                h4 = (66.4 ) * t;
                h5 = (79.2) * t;
                h6 = 0;
                h7 = 0;
                h8 = 0;
                h9 = 0;
                h10 = 0;
            }

            if(gender.equals("Male")){
                h1 = (31.857) * t;
                h2 = (44.857) * t;
                h3 = (57.857) * t;
                h4 = (71.142) * t;
                h5 = (84.714) * t;
                h6 = 0;
                h7 = 0;
                h8 = 0;
                h9 = 0;
                h10 = 0;
            }

        }
        else if(selectedEvent.equals("400mh")) {
            if(gender.equals("Male")){

                h1 = (12.5)* t;
                h2 = (20.13) * t;
                h3 = (28.07) * t;
                h4 = (36.02) * t;
                h5 = (44.07) * t;
                h6 = (52.44) * t;
                h7 = (61.23) * t;
                h8 = (70.13  ) * t;
                h9 = (78.4) * t;
                h10 = (88.99) * t;
            }
            if(gender.equals("Female")){
                h1 = (12.21)* t;
                h2 = (20.10) * t;
                h3 = (28.18) * t;
                h4 = (36.26) * t;
                h5 = (44.52) * t;
                h6 = (52.98) * t;
                h7 = (61.81) * t;
                h8 = (70.64) * t;
                h9 = (79.84) * t;
                h10 = (89.05) * t;
            }
        }
        else if(selectedEvent.equals("110mh")){
            h1 = (18.502) * t;
            h2 = (26.169) * t;
            h3 = (33.719) * t;
            h4 = (41.486) * t;
            h5 = (49.411) * t;
            h6 = (57.412) * t;
            h7 = (65.624) * t;
            h8 = (73.773) * t;
            h9 = (82.284) * t;
            h10 = (90.936) * t;
        }
        else if(selectedEvent.equals("300mh")){
            h1 = (18.653) * t;
            h2 = (29.308) * t;
            h3 = (40.587) * t;
            h4 = (51.594) * t;
            h5 = (63.057) * t;
            h6 = (74.678) * t;
            h7 = (86.813) * t;
            h8 = 0;
            h9 = 0;
            h10 = 0;
        }
        else if(selectedEvent.equals("100mh")){
            h1 = (18.180) * t;
            h2 = (26.031) * t;
            h3 = (33.643) * t;
            h4 = (41.468) * t;
            h5 = (49.512) * t;
            h6 = (57.725) * t;
            h7 = (66.010) * t;
            h8 = (74.363) * t;
            h9 = (82.942  )* t;
            h10 = (91.604) * t;
        }

        // All ten slots are passed on, and only positive ones are kept, so the list has one entry
        // for each hurdle the event fills and the adapter numbers the rows H1 upward by position.
        addTouchDownTime(h1);
        addTouchDownTime(h2);
        addTouchDownTime(h3);
        addTouchDownTime(h4);
        addTouchDownTime(h5);
        addTouchDownTime(h6);
        addTouchDownTime(h7);
        addTouchDownTime(h8);
        addTouchDownTime(h9);
        addTouchDownTime(h10);


        pbLoading.setVisibility(View.GONE);
        // The times go to the adapter as full-precision strings; rounding to two decimals happens
        // only when each row is bound.
        touchdownRecyclerAdapter = new TouchdownRecyclerAdapter(getContext(),touchdownTimes,digital);
        rvTouchDownTimes.setAdapter(touchdownRecyclerAdapter);
        rvTouchDownTimes.setVisibility(View.VISIBLE);
        rvTouchDownTimes.startAnimation(fadeIn);


    }

    // unused hurdles are left at zero and skipped
    private void addTouchDownTime(Double t){
        // Every coefficient is positive, so a zero or negative goal time keeps no entries and
        // leaves the table empty.
        if(t>0){
            touchdownTimes.add(String.valueOf(t));
        }
    }






}
