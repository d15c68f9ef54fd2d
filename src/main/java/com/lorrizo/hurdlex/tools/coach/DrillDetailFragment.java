/*
 * Shows one drill. It reads the id from the "drillid" argument, fetches that document from the
 * Firestore "Drill" collection, turns it into a Drill and fills a vertical container with a header
 * row and four labelled rows. The fetch starts from onCreate and runs asynchronously. Its callback
 * passes the built Drill to setView, which inflates each row and appends it to the llDrillDetail
 * container found in onCreateView. The header's skill-level label opens the drill's video in a
 * player activity.
 */
package com.lorrizo.hurdlex.tools.coach;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.model.Drill;
import com.lorrizo.hurdlex.providers.youtube.player.YouTubePlayerActivity;

public class DrillDetailFragment extends Fragment {

    RelativeLayout layout;
    ViewGroup parent;
    String drillId;
    LinearLayout drillDetail;
    Drill drill;


    private int interstitialCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fetch starts in onCreate, before any view exists, with the "drillid" argument.
        drillId = getArguments().getString("drillid");
        getDrillDetail(drillId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The container is kept so setView can inflate its rows with matching layout parameters.
        // The rows are inflated with attachToRoot false, so they only join the screen through
        // addView.
        this.parent = container;
        layout = (RelativeLayout) inflater.inflate(R.layout.fragment_drill_detail, container, false);
        drillDetail = layout.findViewById(R.id.llDrillDetail);

        return layout;
    }

    private void getDrillDetail(String id){
        // This runs once for each fragment creation. A failed task or a missing document leaves
        // the detail container empty, with no message and no log.
        FirebaseFirestore.getInstance().collection("Drill").document(id).get().addOnCompleteListener(task -> {
            // Nothing to show once the user has left the screen.
            if (getContext() == null) return;
            if (task.isSuccessful()) {
                DocumentSnapshot document = task.getResult();

                if (document.exists()) {
                    try {
                        // A NullPointerException thrown while building the Drill or filling the
                        // rows, as from a missing field, is logged and told to the user.
                        drill = new Drill(
                                document.getId(),
                                document.getString("name"),
                                document.getString("spacing"),
                                document.getString("height"),
                                document.getString("description"),
                                document.getString("level"),
                                document.getString("purpose"),
                                document.getString("videoUrl")
                        );

                        setView(drill);
                    } catch (NullPointerException ex) {
                        Log.w("BUTTERX", "Drill " + id + " could not be shown", ex);
                        Toast.makeText(getContext(), "This drill could not be shown", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
    }

    /**
     * Appends five rows to drillDetail in a fixed order: header, Purpose, Height, Spacing,
     * Description. Nothing is cleared first, so every call adds another full set of rows.
     */
    private void setView(Drill drill) {
        View rowView = getLayoutInflater().inflate(R.layout.row_drill_detail_header, parent, false);
        TextView title = rowView.findViewById(R.id.tvDrillTitle);
        TextView viewDrill = rowView.findViewById(R.id.tvSkillLevel);

        title.setText(drill.getName());
        // Only the skill-level label starts the player, not the whole header. The listener
        // captures the drill parameter, so it plays the video of the drill passed to this call.
        viewDrill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), YouTubePlayerActivity.class);
                // The drill's videoUrl value is sent unchanged as the "video_id" extra.
                intent.putExtra("video_id", drill.getVideoUrl());
                // FLAG_ACTIVITY_NO_HISTORY keeps the player activity off the back stack once the
                // user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });
        drillDetail.addView(rowView);


        // The four detail rows share one layout and differ only in icon, title and the Drill
        // getter that supplies the description.
        View rowView2 = getLayoutInflater().inflate(R.layout.row_drill_detail, parent, false);
        TextView title2 = rowView2.findViewById(R.id.tvDrillDetailTitle);
        TextView description2 = rowView2.findViewById(R.id.tvDrillDetailDescription);
        ImageView icon2 = rowView2.findViewById(R.id.ivDrillDetailIcon);
        icon2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_drill_purpose));

        title2.setText("Purpose");
        description2.setText(drill.getPurpose());

        drillDetail.addView(rowView2);

        View rowView3 = getLayoutInflater().inflate(R.layout.row_drill_detail, parent, false);
        TextView title3 = rowView3.findViewById(R.id.tvDrillDetailTitle);
        TextView description3 = rowView3.findViewById(R.id.tvDrillDetailDescription);
        ImageView icon3 = rowView3.findViewById(R.id.ivDrillDetailIcon);
        icon3.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_drill_height));

        title3.setText("Height");
        description3.setText(drill.getHeight());

        drillDetail.addView(rowView3);

        View rowView4 = getLayoutInflater().inflate(R.layout.row_drill_detail, parent, false);
        TextView title4 = rowView4.findViewById(R.id.tvDrillDetailTitle);
        TextView description4 = rowView4.findViewById(R.id.tvDrillDetailDescription);
        ImageView icon4 = rowView4.findViewById(R.id.ivDrillDetailIcon);
        icon4.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_drill_width));

        title4.setText("Spacing");
        description4.setText(drill.getSpacing());

        drillDetail.addView(rowView4);

        View rowView5 = getLayoutInflater().inflate(R.layout.row_drill_detail, parent, false);
        TextView title5 = rowView5.findViewById(R.id.tvDrillDetailTitle);
        TextView description5 = rowView5.findViewById(R.id.tvDrillDetailDescription);
        ImageView icon5 = rowView5.findViewById(R.id.ivDrillDetailIcon);
        icon5.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_drill_dot));

        title5.setText("Description");
        description5.setText(drill.getDescription());

        drillDetail.addView(rowView5);

    }
}
