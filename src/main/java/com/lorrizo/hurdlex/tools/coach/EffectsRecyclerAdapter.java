package com.lorrizo.hurdlex.tools.coach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrizo.hurdlex.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Shows plain effect strings, one per row, and reports taps by position.
 */
public class EffectsRecyclerAdapter extends RecyclerView.Adapter<EffectsRecyclerAdapter.ViewHolder> {

    private List<String> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    EffectsRecyclerAdapter(Context context, List<String> effectData) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = effectData;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_effect, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the effect description in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry is shown as the text "null".
        holder.tvEffectDescription.setText(String.valueOf(mData.get(position)));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        return mData.get(id);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvEffectDescription;

        ViewHolder(View itemView) {
            super(itemView);
            tvEffectDescription = itemView.findViewById(R.id.tvEffect);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks are dropped while no listener is set.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // the host will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Rounds half-up to the given number of places. Negative places throws
     * IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }
}
