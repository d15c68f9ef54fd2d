/*
 * Shows one issue from the Firestore "Issue" collection: its description, a severity badge, lists
 * of effects and causes, and the drills whose "fixes" list names this issue. onCreate reads the
 * "issueid" argument and starts two independent queries. One fetches the issue document and the
 * other reads every drill; each fills its own list and then attaches a recycler adapter. Tapping a
 * cause fetches that cause's tip and shows it in a dialog. Tapping a drill asks the parent
 * CoachFragment to show that drill's detail.
 */
package com.lorrizo.hurdlex.tools.coach;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.model.Cause;
import com.lorrizo.hurdlex.model.Drill;
import com.lorrizo.hurdlex.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Cause row clicks arrive through onItemClick and drill row clicks through onDrillClick. Both
 * handlers index into the lists their adapters were built from.
 */
public class IssueDetailFragment extends Fragment implements CausesRecyclerAdapter.ItemClickListener, DrillsRecyclerAdapter.onDrillClickListener {

    RelativeLayout layout;
    TextView tvIssueTitle, tvSeverity;
    /**
     * Reassigned on each cause tap to the Cause document that is being fetched.
     */
    DocumentReference causeReference;
    String issueId;
    List<String> effects;
    List<Cause> causes;
    List<Drill> drills;
    RecyclerView rvEffects, rvCauses, rvDrills;
    CausesRecyclerAdapter causesRecyclerAdapter;
    EffectsRecyclerAdapter effectsRecyclerAdapter;
    DrillsRecyclerAdapter drillsRecyclerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        effects = new ArrayList<>();
        causes = new ArrayList<>();
        drills = new ArrayList<>();
        // The "issueid" argument must be present, because both queries depend on it.
        issueId = getArguments().getString("issueid");
        // The two queries run concurrently and can finish in either order. Each callback touches
        // only its own lists and RecyclerViews.
        getIssueDetail();
        getDrills(issueId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        layout = (RelativeLayout) inflater.inflate(R.layout.fragment_issue_detail, container, false);
        tvIssueTitle = layout.findViewById(R.id.tvIssueTitle);
        tvSeverity = layout.findViewById(R.id.tvSeverity);

        rvCauses = layout.findViewById(R.id.rvCauses);
        rvCauses.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        rvCauses.setLayoutManager(new LinearLayoutManager(getContext()));

        rvEffects = layout.findViewById(R.id.rvEffects);
        rvEffects.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        rvEffects.setLayoutManager(new LinearLayoutManager(getContext()));

        rvDrills = layout.findViewById(R.id.rvDrills);
        rvDrills.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        rvDrills.setLayoutManager(new LinearLayoutManager(getContext()));

        return layout;
    }

    private void getIssueDetail(){
        // If the task fails or the document is absent, the causes and effects adapters are still
        // attached over empty lists, and the layout is still made visible.
        FirebaseFirestore.getInstance().collection("Issue").document(issueId).get().addOnCompleteListener(task -> {
            // Nothing to show once the user has left the coach.
            if (getContext() == null) return;
            if (task.isSuccessful()) {
                DocumentSnapshot document = task.getResult();

                    if (document.exists()) {
                        // Each field is optional. A null description leaves the title as laid out,
                        // and a null severity leaves the badge unset.
                        if(document.getString("description") != null) {
                            tvIssueTitle.setText(document.getString("description"));
                        }

                        if(document.getString("severity") != null) {
                            setSeverity(document.getString("severity"));
                        }

                        if(document.get("effects") != null) {
                            // The "effects" value is read as a list of strings and copied in order
                            // into the effects list.
                            for (String effect : (List< String>)document.get("effects")) {
                                effects.add(effect);
                            }
                        }

                        if(document.get("causes") != null) {
                            // Each cause is a map that must hold a "description", whose toString()
                            // becomes the row text, and a "reference" that is cast to
                            // DocumentReference.
                            for (Map<String, Object> causeObject : (List< Map<String, Object>>)document.get("causes")) {
                                causes.add(new Cause(
                                        causeObject.get("description").toString(),
                                        (DocumentReference)causeObject.get("reference"))
                                );
                            }
                        }
                    }


            }

            // The adapters are built here rather than in onCreateView because the lists are
            // complete only once this callback runs.
            causesRecyclerAdapter = new CausesRecyclerAdapter(getContext(), causes);
            causesRecyclerAdapter.setClickListener(this);
            rvCauses.setAdapter(causesRecyclerAdapter);
            rvCauses.setVisibility(View.VISIBLE);

            effectsRecyclerAdapter = new EffectsRecyclerAdapter(getContext(), effects);
            rvEffects.setAdapter(effectsRecyclerAdapter);
            rvEffects.setVisibility(View.VISIBLE);

            layout.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Matching ignores case. "high" and "medium" select their own badges, and any other value,
     * such as "low" or "severe", falls through to LOW SEVERITY.
     */
    private void setSeverity(String severityValue){
        String dialogMessage = "";
        if(severityValue.equalsIgnoreCase("high")){
            tvSeverity.setText("HIGH SEVERITY");
            tvSeverity.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.severity_high));
            dialogMessage = "This issue causes major technical problems and needs to be addressed immediately. The sooner you fix this, the faster you will run.";
        }
        else if(severityValue.equalsIgnoreCase("medium")){
            tvSeverity.setText("MEDIUM SEVERITY");
            tvSeverity.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.severity_medium));
            dialogMessage = "This issues causes problems significant enough to slow you down, but isn't too hard to fix. Consult your coach before addressing this.";
        }
        else{
            tvSeverity.setText("LOW SEVERITY");
            tvSeverity.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.severity_low));
            dialogMessage = "This issue may or may not cause noticeable technical problems and is small enough to fix later. It may or may not be easy to fix, but might not be worth your time at the moment";
        }

        // The message is copied into an effectively final variable so the click lambda below can
        // capture it.
        String finalDialogMessage = dialogMessage;
        // Tapping the badge opens a dialog that is not cancelable, so its OK button is the only
        // way to close it.
        tvSeverity.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            builder.setMessage(finalDialogMessage)
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog, id) -> {

                    });
            AlertDialog alert = builder.create();
            alert.show();
        });

    }

    @Override
    public void onItemClick(View view, int position) {
        getCauseTip(causes.get(position).getReference());
    }

    private void getCauseTip(DocumentReference reference){
        // Only the reference's id is used. The tip is therefore always read from the "Cause"
        // collection, whatever path the stored reference points to.
        causeReference = FirebaseFirestore.getInstance().collection("Cause").document(reference.getId());

        causeReference.get().addOnCompleteListener(task -> {
            if (getContext() == null) return;
            if (task.isSuccessful()) {
                DocumentSnapshot document = task.getResult();

                if (document.exists()) {
                    // No dialog appears if the fetch fails, the document is absent or it has no
                    // "tip" field.
                    if(document.getString("tip") != null) {
                        showTipDialog(document.getString("tip"));
                    }
                }
            }
        });
    }

    private void getDrills(String issueId){
        // Loads every drill and filters on the client: a drill is kept when its "fixes" list
        // contains issueId. It is added once for each matching entry, so a drill that lists the id
        // twice appears twice.
        FirebaseFirestore.getInstance().collection("Drill").get().addOnCompleteListener(task -> {
            if (getContext() == null) return;
            if (task.isSuccessful()) {
                for (QueryDocumentSnapshot document : task.getResult()) {
                    if(document.get("fixes") != null) {
                        for(String fixedIssueId : (List< String>)document.get("fixes")){
                            if(fixedIssueId.equals(issueId)){
                                // If building a Drill throws NullPointerException, that drill is
                                // dropped without a log.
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
                        }
                    }
                }

                drillsRecyclerAdapter = new DrillsRecyclerAdapter(getContext(), drills);
                drillsRecyclerAdapter.setClickListener(this);
                rvDrills.setAdapter(drillsRecyclerAdapter);
                rvDrills.setVisibility(View.VISIBLE);
            } else {
                // Only this query logs a failure. In that case no adapter is attached to rvDrills.
                Log.w("BUTTERX", "Error getting documents.", task.getException());
            }
        });
    }

    /**
     * Requires this fragment to be a child of CoachFragment, because the parent is cast to that
     * type. The parent receives the tapped drill's document id.
     */
    @Override
    public void onDrillClick(View view, int position) {
        ((CoachFragment) getParentFragment()).showDrillDetail(drills.get(position).getId());
    }

    private void showTipDialog(String tip){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(tip)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> {

                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
