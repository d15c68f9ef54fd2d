/*
 * Lets the user type a hurdling problem, matches the text against aspect names loaded from the
 * Firestore Aspect collection, and asks the parent CoachFragment to show the next step. onCreate
 * starts two asynchronous queries. getAspects fills aspects, which checkEntryForAspects reads on
 * each submit, and getPreviewIssues adds one card per popular issue to llPreviewContent once its
 * results arrive. The fragment must be a child of CoachFragment, since the button label, hint and
 * every navigation call go through a cast of getParentFragment().
 */
package com.lorrizo.hurdlex.tools.coach;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.model.Issue;

import java.util.ArrayList;
import java.util.List;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class AskCoachFragment extends Fragment {
    Button btnSubmitIssue;
    EditText etSubmitIssue;
    LinearLayout llPopular, llPreviewContent;
    NestedScrollView content;
    /**
     * Aspect names from Firestore; empty until the query in getAspects succeeds, so a submit
     * before then finds no match and shows the no-suggestions dialog.
     */
    List<String> aspects;
    /**
     * Aspects whose names appear in the entered text; handed to CoachFragment.showAspectsList when
     * more than one matches.
     */
    ArrayList<String> foundAspects;
    TextView tvPopular;
    ViewGroup wholeView;
    List<Issue> previewIssues;
    Animation fadeIn, fadeOut;
    FirebaseAnalytics mFirebaseAnalytics;

    public AskCoachFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Animations are loaded once here and reused for the popular header and every preview
        // card.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        fadeIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        aspects = new ArrayList<>();
        foundAspects = new ArrayList<>();
        previewIssues = new ArrayList<>();
        // Both queries start before any view exists; their completion callbacks run later on the
        // main thread.
        getAspects();
        getPreviewIssues();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        wholeView = container;
        NestedScrollView content = (NestedScrollView) inflater.inflate(R.layout.fragment_ask_coach, wholeView, false);
        llPreviewContent = content.findViewById(R.id.llPreviewContent);
        PulsatorLayout pulsator = content.findViewById(R.id.pulsator);
        pulsator.start();
        btnSubmitIssue = content.findViewById(R.id.btnSubmitIssue);
        // The parent picks the label at random each time the view is created, one of its six
        // confirmation strings.
        btnSubmitIssue.setText(((CoachFragment) getParentFragment()).getConfirmationText());
        // The listener reads etSubmitIssue only when clicked, so the field assigned a few lines
        // below is set by then. The entry is trimmed both for matching and for the SEARCH event
        // logged to analytics.
        btnSubmitIssue.setOnClickListener(view -> {
            checkEntryForAspects(etSubmitIssue.getText().toString().trim());
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SEARCH_TERM, etSubmitIssue.getText().toString().trim());
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, params);
        });
        etSubmitIssue = content.findViewById(R.id.etIssue);
        etSubmitIssue.setHint(((CoachFragment) getParentFragment()).getHintText());
        llPopular = content.findViewById(R.id.llPopular);
        return content;
    }

    private void getAspects() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Results are appended in the order the query returns them; on failure the list stays
        // empty and nothing is shown to the user.
        db.collection("Aspect").get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                for (QueryDocumentSnapshot document : task.getResult()) {
                    aspects.add(document.getString("type"));
                }
            }
        });
    }

    /**
     * Matching is a case-insensitive substring test: for input "my Lead Leg is slow" and aspect
     * "Lead Leg", both lowercase to contain "lead leg", so it is found. One match goes to the
     * confirmation step, several to a pick list, none to a dialog.
     */
    private void checkEntryForAspects(String input) {
        foundAspects.clear();
        for (String aspect : aspects) {
            if (input.toLowerCase().contains(aspect.toLowerCase()))
                foundAspects.add(aspect);
        }
        if (foundAspects.size() == 1) {
            ((CoachFragment) getParentFragment()).showAspectConfirmation(foundAspects.get(0));
        } else if (foundAspects.size() > 1) {
            ((CoachFragment) getParentFragment()).showAspectsList(foundAspects);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // The empty OK listener just lets the button close the dialog; setCancelable(false)
            // means Back or an outside tap cannot dismiss it, so OK is the only way out.
            builder.setMessage("Please be more specific with your issue. Try using keywords like Lead Leg or Trail Leg").setTitle("No suggestions found").setCancelable(false).setPositiveButton("OK", (dialog, id) -> {
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void getPreviewIssues() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Only issues whose popular field equals true are fetched.
        db.collection("Issue").whereEqualTo("popular", true).get().addOnCompleteListener(task -> {
            // Nothing to show once the user has left the coach.
            if (getContext() == null) return;
            if (task.isSuccessful()) {
                for (QueryDocumentSnapshot document : task.getResult()) {
                    // effects is cast unchecked from the document's raw field value, and the
                    // fourth constructor argument is passed as null.
                    Issue issue = new Issue(document.getId(), document.getString("description"), document.getString("severity"), null, (List<String>) document.get("effects"));
                    previewIssues.add(issue);
                }
                // Cards are built only after every result is in previewIssues, one inflated row
                // per issue, added in list order.
                for (Issue issue : previewIssues) {
                    View view = getLayoutInflater().inflate(R.layout.row_coach_search_item, wholeView, false);
                    TextView tvTitle = view.findViewById(R.id.tvIssueTitle);
                    TextView tvSeverty = view.findViewById(R.id.tvIssueSeverity);
                    ImageView ivSeverity = view.findViewById(R.id.ivIssueSeverity);
                    RecyclerView rvPreview = view.findViewById(R.id.rvIssuePreview);
                    TextView tvSeeMore = view.findViewById(R.id.tvSeeMore);
                    // The loop variable is effectively final, so each See more link captures its
                    // own issue id for showIssueDetail.
                    tvSeeMore.setOnClickListener(v -> ((CoachFragment) getParentFragment()).showIssueDetail(issue.getId()));
                    tvTitle.setText(issue.getDescription());
                    // The severity text picks the icon tint ignoring case: "High" or "high" gives
                    // the high color, "medium" the medium one, and any other value the low one.
                    if (issue.getSeverity().equalsIgnoreCase("high"))
                        ivSeverity.setColorFilter(ContextCompat.getColor(getContext(), R.color.severity_high));
                    else if (issue.getSeverity().equalsIgnoreCase("medium"))
                        ivSeverity.setColorFilter(ContextCompat.getColor(getContext(), R.color.severity_medium));
                    else
                        ivSeverity.setColorFilter(ContextCompat.getColor(getContext(), R.color.severity_low));
                    tvSeverty.setText(issue.getSeverity() + " Severity");

                    // Each card gets its own adapter over that issue's effects, stacked vertically
                    // with dividers.
                    IssuesPreviewRecyclerAdapter previewAdapter = new IssuesPreviewRecyclerAdapter(getContext(), issue.getEffects());
                    rvPreview.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
                    rvPreview.setLayoutManager(new LinearLayoutManager(getContext()));
                    rvPreview.setAdapter(previewAdapter);

                    llPreviewContent.addView(view);
                    // The popular header is revealed and faded in only with the first card; later
                    // cards find it VISIBLE and skip this.
                    if (llPopular.getVisibility() == View.GONE) {
                        llPopular.setVisibility(View.VISIBLE);
                        llPopular.startAnimation(fadeIn);
                    }
                    view.setVisibility(View.VISIBLE);
                    view.startAnimation(fadeIn);
                }
            }
        });
    }
}
