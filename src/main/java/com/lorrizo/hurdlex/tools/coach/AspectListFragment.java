/*
 * Shows the aspects matched in AskCoachFragment as a tappable list and passes the chosen one to
 * the parent CoachFragment, which opens that aspect's issue list. The names arrive through the
 * aspects argument set by CoachFragment.showAspectsList. AspectsRecyclerAdapter shows them, and
 * taps come back here through onItemClick with the tapped row's position.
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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrizo.hurdlex.R;

import java.util.ArrayList;

public class AspectListFragment extends Fragment implements AspectsRecyclerAdapter.ItemClickListener {
    RelativeLayout layout;
    TextView tvAspectConfirmation;
    RecyclerView rvAspects;
    Button btnConfirmAspect;
    AspectsRecyclerAdapter aspectsRecyclerAdapter;
    /**
     * Raw type holding the strings from the arguments; get() therefore returns Object, hence the
     * toString() in onItemClick.
     */
    ArrayList aspects;

    public AspectListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aspects = getArguments().getStringArrayList("aspects");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = (RelativeLayout) inflater.inflate(R.layout.fragment_aspect_list, container, false);
        tvAspectConfirmation = layout.findViewById(R.id.tvConfirmAspect);
        btnConfirmAspect = layout.findViewById(R.id.btnConfirmAspect);
        rvAspects = layout.findViewById(R.id.rvAspects);
        rvAspects.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        rvAspects.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter keeps this same list, so a row position indexes aspects directly.
        aspectsRecyclerAdapter = new AspectsRecyclerAdapter(getContext(), aspects);
        // Registering this fragment makes onItemClick the one place where row taps arrive.
        aspectsRecyclerAdapter.setClickListener(this);
        rvAspects.setAdapter(aspectsRecyclerAdapter);
        return layout;
    }

    /**
     * position is the adapter position, so a tap on the second row opens the issues for
     * aspects.get(1).
     */
    @Override
    public void onItemClick(View view, int position) {
        ((CoachFragment) getParentFragment()).showIssuesList(aspects.get(position).toString());
    }
}
