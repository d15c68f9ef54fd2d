package com.lorrizo.hurdlex.tools.touchdown;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrizo.hurdlex.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class TouchdownRecyclerAdapter extends RecyclerView.Adapter<TouchdownRecyclerAdapter.ViewHolder> {

    private List<String> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Typeface digital;

    // data is passed into the constructor
    TouchdownRecyclerAdapter(Context context, List<String> data, Typeface digital) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.digital = digital;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_touchdown, parent, false);
        return new ViewHolder(view);
    }

    // binds the rounded time and hurdle number to each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Values are stored as strings, so each is parsed back before rounding; for example
        // "2.4981..." shows as 2.5.
        double t = Double.parseDouble(mData.get(position));
        t = round(t,2);
        // String.valueOf drops trailing zeros, so 2.50 is shown as 2.5.
        holder.tvTime.setText(String.valueOf(t));
        // Row labels count from H1, matching the order times were added.
        holder.tvHurdleNumber.setText("H" + String.valueOf(position+1));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvTime;
        TextView tvHurdleNumber;

        ViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tvTouchdownTime);
            // The shared typeface is set once per holder, not on each bind.
            tvTime.setTypeface(digital);
            tvHurdleNumber = itemView.findViewById(R.id.tvHurdleNumber);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Position may be NO_POSITION if the row is being removed; the listener receives it as
            // is.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // callback for row click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


    // rounds half up to the given number of decimal places
    public static double round(double num, int scale) {
        if (scale < 0) throw new IllegalArgumentException();
        return BigDecimal.valueOf(num).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
