/*
 * Hosts the coach flow: the flCoachStep frame shows one step fragment at a time, and a start-over
 * button returns to the first step. Each show method packs its argument into a Bundle and replaces
 * the frame's content with a new child fragment. It then pushes that change onto the child back
 * stack and shows or hides the start-over button. Child steps reach these methods by casting
 * getParentFragment(), and they also take a random button label and input hint from here.
 */
package com.lorrizo.hurdlex.tools.coach;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorrizo.hurdlex.R;

import java.util.ArrayList;
import java.util.Random;

public class CoachFragment extends Fragment {
    RelativeLayout layout;
    Animation slideUp, slideDown, fadeIn, fadeOut;
    FloatingActionButton startOver;
    /**
     * Label pool for the ask step's submit button; getConfirmationText picks one uniformly.
     */
    String[] confirmations = {"OK", "Let's go!", "Get Started", "Fix it!", "Help me!", "Next"};
    /**
     * Hint pool for the ask step's text field, chosen by getHintText.
     */
    String[] hints = {"My trail leg is wide", "My lead leg is so slow!", "I have a wide lead arm", "I'm slow af", "Can't 3 step!", "Hurdles are scary"};
    private int interstitialCount = -1;

    public CoachFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("Coach");
        slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
        fadeIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = (RelativeLayout) inflater.inflate(R.layout.fragment_coach, container, false);
        startOver = layout.findViewById(R.id.tvStartOver);
        // Start over commits a fresh ask step on top of the existing back stack rather than
        // popping it.
        startOver.setOnClickListener(view -> showAskCoachFragment(true));

        // The first ask step is committed while the view is being created; commits run
        // asynchronously, so the child is attached after this view is returned and flCoachStep
        // exists.
        showAskCoachFragment(false);
        return layout;
    }

    private void showAskCoachFragment(boolean replace) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace removes whatever step is in flCoachStep and adds the new one;
        // addToBackStack(null) leaves the entry unnamed, so entries can only be popped in order.
        transaction.replace(R.id.flCoachStep, new AskCoachFragment());
        transaction.addToBackStack(null);
        transaction.commit();
        // The ask step is the only one that hides start over; every other show method passes true.
        showStartOver(false);
    }

    public void showAspectConfirmation(String aspect) {
        Bundle bundle = new Bundle();
        // AspectConfirmationFragment reads this same aspect key in onCreate, so the two names must
        // stay equal.
        bundle.putString("aspect", aspect);
        AspectConfirmationFragment newFragment = new AspectConfirmationFragment();
        newFragment.setArguments(bundle);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.flCoachStep, newFragment);
        transaction.addToBackStack(null);
        transaction.commit();
        showStartOver(true);
    }

    public void showIssuesList(String aspect) {
        Bundle bundle = new Bundle();
        bundle.putString("aspect", aspect);
        IssueFragment newFragment = new IssueFragment();
        newFragment.setArguments(bundle);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.flCoachStep, newFragment);
        transaction.addToBackStack(null);
        transaction.commit();
        showStartOver(true);
    }

    public void showIssueDetail(String issueId) {
        Bundle bundle = new Bundle();
        bundle.putString("issueid", issueId);
        IssueDetailFragment newFragment = new IssueDetailFragment();
        newFragment.setArguments(bundle);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.flCoachStep, newFragment);
        transaction.addToBackStack(null);
        transaction.commit();
        showStartOver(true);
    }

    public void showAspectsList(ArrayList<String> aspects) {
        Bundle bundle = new Bundle();
        // AspectListFragment reads the list back under the aspects key.
        bundle.putStringArrayList("aspects", aspects);
        AspectListFragment newFragment = new AspectListFragment();
        newFragment.setArguments(bundle);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.flCoachStep, newFragment);
        transaction.addToBackStack(null);
        transaction.commit();
        showStartOver(true);
    }

    public void showDrillDetail(String drillId) {
        Bundle bundle = new Bundle();
        bundle.putString("drillid", drillId);
        DrillDetailFragment newFragment = new DrillDetailFragment();
        newFragment.setArguments(bundle);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.flCoachStep, newFragment);
        transaction.addToBackStack(null);
        transaction.commit();
        showStartOver(true);
    }

    /**
     * Animates only on a real change: show runs slideUpView only when the button is GONE, and hide
     * runs slideDownView only when it is VISIBLE, so repeated calls with the same flag do nothing.
     * An INVISIBLE button matches neither test.
     */
    public void showStartOver(boolean show) {
        if (show) {
            if (startOver.getVisibility() == View.GONE) {
                slideUpView(startOver);
            }
        } else if (startOver.getVisibility() == View.VISIBLE) {
            slideDownView(startOver);
        }
    }

    public void slideUpView(View view) {
        view.setVisibility(View.VISIBLE);
        // The view starts offset down by its own height and moves into place over 500 ms, so a 56
        // px tall button begins 56 px lower. setFillAfter keeps the end position after the
        // animation finishes.
        TranslateAnimation animate = new TranslateAnimation(0, 0, view.getHeight(), 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    // hide the view with a fade-out
    public void slideDownView(View view) {
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
        animate.setDuration(500);
        animate.setFillAfter(true);
        // The shared fadeOut animation is started, and the view is set GONE right away rather than
        // when the animation ends.
        view.startAnimation(fadeOut);
        view.setVisibility(View.GONE);
    }

    public String getConfirmationText() {
        Random r = new Random();
        // nextInt(n) returns 0 to n-1, so with six labels i is 0 to 5 and always a valid index;
        // each call builds a new Random.
        int i = r.nextInt(confirmations.length);
        return confirmations[i];
    }

    public String getHintText() {
        Random r = new Random();
        int i = r.nextInt(hints.length);
        return hints[i];
    }
}
