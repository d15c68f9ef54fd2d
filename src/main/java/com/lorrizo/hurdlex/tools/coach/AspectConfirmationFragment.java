/*
 * Shows a sentence naming the single aspect matched in AskCoachFragment, plus a button that asks
 * the parent CoachFragment to list the issues for that aspect.
 */
package com.lorrizo.hurdlex.tools.coach;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorrizo.hurdlex.R;

public class AspectConfirmationFragment extends Fragment {
    RelativeLayout layout;
    TextView tvAspectConfirmation;
    Button btnConfirmAspect;
    String aspect;

    public AspectConfirmationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CoachFragment.showAspectConfirmation supplies this argument; without arguments
        // getArguments() returns null and this line throws.
        aspect = getArguments().getString("aspect");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = (RelativeLayout) inflater.inflate(R.layout.fragment_aspect_confirmation, container, false);
        tvAspectConfirmation = layout.findViewById(R.id.tvConfirmAspect);
        // Lower-casing fits the name into the sentence, so "Lead Leg" reads "work on your lead
        // leg".
        tvAspectConfirmation.setText("Sounds like we just need to work on your " + aspect.toLowerCase() + ". If not, you can always start over");
        btnConfirmAspect = layout.findViewById(R.id.btnConfirmAspect);
        // The fragment must be a child of CoachFragment for this cast to succeed.
        btnConfirmAspect.setOnClickListener(view -> ((CoachFragment) getParentFragment()).showIssuesList(aspect));
        return layout;
    }
}
