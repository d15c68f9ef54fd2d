package com.lorrizo.hurdlex.tools.coach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.model.Drill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Shows each drill's name in a row and passes taps back as adapter positions.
 */
public class DrillsRecyclerAdapter extends RecyclerView.Adapter<DrillsRecyclerAdapter.ViewHolder> {

    private List<Drill> mData;
    private LayoutInflater mInflater;
    private onDrillClickListener mClickListener;

    // data is passed into the constructor
    DrillsRecyclerAdapter(Context context, List<Drill> drillData) {
        this.mInflater = LayoutInflater.from(context);
        // The list is held by reference, so changes made by the caller show up after a notify
        // call.
        this.mData = drillData;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_drill, parent, false);
        return new ViewHolder(view);
    }

    // binds the drill name to each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // String.valueOf turns a null name into the text "null" instead of throwing.
        holder.tvDrillName.setText(String.valueOf(mData.get(position).getName()));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvDrillName;

        ViewHolder(View itemView) {
            super(itemView);
            tvDrillName = itemView.findViewById(R.id.tvDrill);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION during layout changes, and that value is
            // passed on unchanged.
            if (mClickListener != null) mClickListener.onDrillClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    void setClickListener(onDrillClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // the host will implement this method to respond to click events
    public interface onDrillClickListener {
        void onDrillClick(View view, int position);
    }

    /**
     * Rounds half-up to the given number of decimal places, e.g. round(2.345, 2) gives 2.35.
     * Negative places throws.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }
}
