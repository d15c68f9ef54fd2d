/*
 * Lists the issues in the Firestore "Issue" collection whose description contains the "aspect"
 * argument, ignoring case, and forwards a tapped issue to the parent CoachFragment. onCreate only
 * reads the argument. onCreateView prepares the RecyclerView and starts the query, whose callback
 * rebuilds the issues list and attaches a new IssuesRecyclerAdapter over it. Clicks index into
 * that same list, so a row position maps to the issue it shows.
 */
package com.lorrizo.hurdlex.tools.coach;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.model.Issue;

import java.util.ArrayList;
import java.util.List;

public class IssueFragment extends Fragment implements IssuesRecyclerAdapter.ItemClickListener {

    RelativeLayout layout;
    List<Issue> issues;
    IssuesRecyclerAdapter issuesAdapter;
    RecyclerView rvIssues;
    String aspect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        issues = new ArrayList<>();
        // The "aspect" argument must be present, because getIssues calls toLowerCase on it.
        aspect = getArguments().getString("aspect");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        layout = (RelativeLayout) inflater.inflate(R.layout.fragment_issue_list, container, false);
        rvIssues = layout.findViewById(R.id.list);
        rvIssues.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        rvIssues.setLayoutManager(new LinearLayoutManager(getContext()));

        // Querying here rather than in onCreate means rvIssues already exists when the callback
        // runs. Each recreated view queries again and refills the list.
        getIssues(aspect);

        return layout;
    }

    private void getIssues(String aspect){
        FirebaseFirestore.getInstance().collection("Issue").get().addOnCompleteListener(task -> {
            // Nothing to show once the user has left the coach.
            if (getContext() == null) return;
            if (task.isSuccessful()) {
                // The list is cleared before it is refilled, so a repeated query does not
                // duplicate rows.
                issues.clear();
                for (QueryDocumentSnapshot document : task.getResult()) {
                    // An issue with no description is skipped. Matching is a substring match,
                    // e.g. aspect "arm" also matches "warm".
                    String description = document.getString("description");
                    if(description != null && description.toLowerCase().contains(aspect.toLowerCase())) {
                        // Only the id, description, severity and effects come from the document;
                        // the fourth constructor argument is passed as null.
                        issues.add(new Issue(
                                document.getId(),
                                document.getString("description"),
                                document.getString("severity"),
                                null,
                                (List<String>) document.get("effects")
                        ));
                    }
                }

                // A new adapter is made on each successful query. If the query fails, no adapter
                // is attached to this view.
                issuesAdapter = new IssuesRecyclerAdapter(getContext(), issues);
                issuesAdapter.setClickListener(this);
                rvIssues.setAdapter(issuesAdapter);
            }
        });
    }

    /**
     * Requires a CoachFragment parent, because the parent is cast to that type. The parent
     * receives the tapped issue's document id.
     */
    @Override
    public void onItemClick(View view, int position) {
        ((CoachFragment) getParentFragment()).showIssueDetail(issues.get(position).getId());
    }
}
