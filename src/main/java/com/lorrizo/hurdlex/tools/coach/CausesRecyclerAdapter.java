/*
 * Adapts a list of Cause objects to RecyclerView rows, showing each cause's description in a
 * row_cause layout, and reports row taps to one optional listener. A ViewHolder handles clicks on
 * its own row. It forwards the current adapter position through the listener set with
 * setClickListener, and the host maps that position back to its own list.
 */
package com.lorrizo.hurdlex.tools.coach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.model.Cause;

import java.util.List;

public class CausesRecyclerAdapter extends RecyclerView.Adapter<CausesRecyclerAdapter.ViewHolder> {

    /**
     * Held by reference from the constructor, so each row shows the list's contents at the time it
     * is bound.
     */
    private List<Cause> mData;
    private LayoutInflater mInflater;
    /**
     * Null until setClickListener is called; taps before then are ignored.
     */
    private CausesRecyclerAdapter.ItemClickListener mClickListener;

    // data is passed into the constructor
    CausesRecyclerAdapter(Context context, List<Cause> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_cause, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the description is shown; a null description leaves the row's text empty.
        holder.tvCauseDescription.setText(mData.get(position).getDescription());
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvCauseDescription;
        ViewHolder(View itemView) {
            super(itemView);
            tvCauseDescription = itemView.findViewById(R.id.tvCause);
            // The listener is attached once per holder rather than per bind, since the position is
            // looked up at click time.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() can return RecyclerView.NO_POSITION (-1) while a row is being
            // removed or before layout, and that value reaches the listener unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    void setClickListener(CausesRecyclerAdapter.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // the host implements this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
