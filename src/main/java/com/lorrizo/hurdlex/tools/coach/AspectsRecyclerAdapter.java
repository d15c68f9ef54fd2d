/*
 * Adapts a list of aspect names to RecyclerView rows, each a row_aspect layout whose text is one
 * name, and reports row taps to one optional listener. Each ViewHolder registers itself as the
 * click handler of its row. On a click it forwards the current adapter position to the listener
 * set through setClickListener, and the host maps that position back to its own list.
 */
package com.lorrizo.hurdlex.tools.coach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrizo.hurdlex.R;

import java.util.ArrayList;

public class AspectsRecyclerAdapter extends RecyclerView.Adapter<AspectsRecyclerAdapter.ViewHolder> {

    /**
     * The constructor's list is stored as is, not copied, so the owner's later changes to it
     * appear only once the adapter is notified.
     */
    private ArrayList<String> mData;
    private LayoutInflater mInflater;
    /**
     * Null until setClickListener is called; taps before then are ignored.
     */
    private AspectsRecyclerAdapter.ItemClickListener mClickListener;

    // data is passed into the constructor
    AspectsRecyclerAdapter(Context context, ArrayList<String> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_aspect, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvAspectDescription.setText(mData.get(position));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvAspectDescription;

        ViewHolder(View itemView) {
            super(itemView);
            tvAspectDescription = itemView.findViewById(R.id.tvAspectDescription);
            // The listener is attached once per holder rather than per bind, which works because
            // the position is read when the click happens.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() can return RecyclerView.NO_POSITION (-1) while a row is being
            // removed or before layout, and that value is passed on unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    void setClickListener(AspectsRecyclerAdapter.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // the host implements this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
