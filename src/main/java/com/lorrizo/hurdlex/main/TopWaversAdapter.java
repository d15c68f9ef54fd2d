/*
 * RecyclerView adapter that renders a list of Post objects as rows showing a rounded-up rating
 * and, for photo posts, a Glide-loaded image. Row taps go through the view holder. A signed-in
 * user's tap is forwarded to the registered ItemClickListener with the adapter position, while a
 * signed-out user gets a dialog offering to open OnboardingActivity. The constructor keeps the
 * caller's list itself, so changes to it need an adapter notification to show.
 */
package com.lorrizo.hurdlex.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.auth.FirebaseAuth;
import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.model.Post;
import com.lorrizo.hurdlex.onboarding.OnboardingActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class TopWaversAdapter extends RecyclerView.Adapter<TopWaversAdapter.TopPostsViewHolder> {

    private List<Post> mWavers;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;
    /**
     * "#.00" always prints two decimals and drops a leading zero; with CEILING set in the
     * constructor, 4.231 becomes "4.24" and 0.5 becomes ".50".
     */
    DecimalFormat df = new DecimalFormat("#.00");

    TopWaversAdapter(Context context, List<Post> wavers) {
        this.mInflater = LayoutInflater.from(context);
        this.mWavers = wavers;
        this.context = context;
        df.setRoundingMode(RoundingMode.CEILING);
    }

    @Override
    public TopPostsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_top_wavers, parent, false);
        return new TopPostsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TopPostsViewHolder holder, int position) {
        holder.tvRating.setText(df.format(mWavers.get(position).getRating()));

        Post post = mWavers.get(position);
        // Only the "photo" type loads anything into topWaverPhoto; any other type string leaves
        // that view untouched for this bind.
        switch (post.getType()) {
            case "photo":
                // thumbnail(0.1f) first shows a copy at a tenth of the size while the full image
                // loads, center-cropped into the circular view.
                Glide.with(context)
                        .load(post.getImageUrl())
                        .thumbnail(0.1f)
                        .centerCrop()
                        .into(holder.topWaverPhoto);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mWavers.size();
    }

    public class TopPostsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CircleImageView topWaverPhoto;
        PlayerView topWaverVideo;
        CardView videoHolder;
        Player player;

        /**
         * Bound to R.id.tvAnimalName; onBindViewHolder writes the formatted rating into it.
         */
        TextView tvRating;

        TopPostsViewHolder(View itemView) {
            super(itemView);
            topWaverPhoto = itemView.findViewById(R.id.topWaverPhoto);

            tvRating = itemView.findViewById(R.id.tvAnimalName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while a layout change is
                // pending, so listeners should check the value before indexing.
                if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
            } else {
                // setCancelable(false) forces a choice: "Not Now" only closes, and "OK" starts
                // OnboardingActivity from the adapter's context.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Log in or create an account to view this post")
                        .setTitle("Account Required")
                        .setCancelable(false)

                        .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })

                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(context, OnboardingActivity.class);
                                context.startActivity(intent);
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Replaces any previous listener; with none set, a signed-in user's taps do nothing.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
}
