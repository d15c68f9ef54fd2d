/*
 * Lists every drill in the Firestore "Drill" collection and opens a drill's detail screen when one
 * is tapped. onCreate starts a single query. Its callback turns each document into a Drill in the
 * shared drills list, then builds a DrillsRecyclerAdapter over that same list and attaches it to
 * the RecyclerView prepared in onCreateView. The adapter and the click handler read the same list,
 * so an adapter position is also an index into drills.
 */
package com.lorrizo.hurdlex.tools.coach;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.model.Drill;

import java.util.ArrayList;
import java.util.List;

public class DrillsFragment extends Fragment implements DrillsRecyclerAdapter.onDrillClickListener {

    RelativeLayout layout;
    TextView tvIssueTitle, tvSeverity;
    DocumentReference causeReference;
    List<Drill> drills;
    RecyclerView rvDrills;
    DrillsRecyclerAdapter drillsRecyclerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created before the query starts, so the callback always has a list to add
        // to.
        drills = new ArrayList<>();
        getDrills();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        layout = (RelativeLayout) inflater.inflate(R.layout.fragment_drills, container, false);
        tvIssueTitle = layout.findViewById(R.id.tvIssueTitle);
        tvSeverity = layout.findViewById(R.id.tvSeverity);

        rvDrills = layout.findViewById(R.id.rvDrills);
        rvDrills.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        rvDrills.setLayoutManager(new LinearLayoutManager(getContext()));

        return layout;
    }

    private void getDrills(){
        FirebaseFirestore.getInstance().collection("Drill").get().addOnCompleteListener(task -> {
            // Nothing to show once the user has left the screen.
            if (getContext() == null) return;
            if (task.isSuccessful()) {
                for (QueryDocumentSnapshot document : task.getResult()) {
                    // If building a Drill throws NullPointerException, that document is left out.
                    // The other documents are kept in the order the query returns them.
                    try {
                        drills.add(new Drill(
                                document.getId(),
                                document.getString("name"),
                                document.getString("spacing"),
                                document.getString("height"),
                                document.getString("description"),
                                document.getString("level"),
                                document.getString("purpose"),
                                document.getString("videoUrl")
                                )
                        );

                    }
                    catch (NullPointerException ex){

                    }
                }

                // The adapter is created only after a successful query. If the query fails, the
                // list shows nothing and nothing is logged.
                drillsRecyclerAdapter = new DrillsRecyclerAdapter(getContext(), drills);
                drillsRecyclerAdapter.setClickListener(this);
                rvDrills.setAdapter(drillsRecyclerAdapter);
                rvDrills.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDrillClick(View view, int position) {
        Intent intent = new Intent(getActivity(), DrillDetailActivity.class);
        // Sends the tapped drill's document id under "drillid", the same key DrillDetailFragment
        // reads from its arguments.
        intent.putExtra("drillid", drills.get(position).getId());
        getActivity().startActivity(intent);
    }


}
