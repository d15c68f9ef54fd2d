/*
 * Forwards RecyclerView's create, bind, count and view-type calls to four abstract methods.
 * Binding the row at getCount() - 1 also posts a request for more items to the main thread. That
 * request is posted again each time the last row is bound, so a list that does not grow may ask
 * again when the row is rebound.
 */
package com.lorrizo.hurdlex.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that asks for more items when its last row is bound. Subclasses build and bind the rows.
 */
public abstract class InfiniteRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface LoadMoreListener {
        void onMoreRequested();
    }

    /**
     * May be null, in which case the list never asks for more.
     */
    private final LoadMoreListener loadMoreListener;

    public InfiniteRecyclerViewAdapter(Context context, LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    protected abstract RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType);

    protected abstract void doBindViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract int getCount();

    protected abstract int getViewType(int position);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return getViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        doBindViewHolder(holder, position);
        // Posted, so the listener may change the list after the RecyclerView's layout pass.
        if (position == getCount() - 1 && loadMoreListener != null) {
            // Reached only for the last position; an empty list binds no rows, so it never asks
            // for more on its own.
            new Handler(Looper.getMainLooper()).post(loadMoreListener::onMoreRequested);
        }
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }
}
