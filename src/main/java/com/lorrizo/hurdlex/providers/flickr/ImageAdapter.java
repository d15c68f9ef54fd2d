/*
 * Shows FlickrItem thumbnails in a RecyclerView and opens a full-screen pager when one is tapped.
 * getViewHolder inflates each row, and doBindViewHolder loads the thumbnail with Picasso and
 * attaches the click handler. The click copies the whole list and the tapped position into an
 * Intent for TumblrPagerActivity.
 */
package com.lorrizo.hurdlex.providers.flickr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.providers.tumblr.ui.TumblrPagerActivity;
import com.lorrizo.hurdlex.util.InfiniteRecyclerViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageAdapter extends InfiniteRecyclerViewAdapter {

    /**
     * Kept by reference, not copied, so the caller's later changes to the list show up in getCount
     * and binding.
     */
    private ArrayList<FlickrItem> listData;

    private Context mContext;

    public ImageAdapter(Context context, ArrayList<FlickrItem> thelistdata, LoadMoreListener loadMoreListener) {

        super(context, loadMoreListener);
        listData = thelistdata;
        mContext = context;
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row itself.
        final View view = layoutInflater.inflate(R.layout.fragment_tumblr_row, parent, false);
        return new ItemViewHolder(view);
    }


    @Override
    protected void doBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Only holders made by getViewHolder are bound; any other holder is left as it is.
        if (holder instanceof ItemViewHolder) {

            // fit() waits for the ImageView to be measured, and centerCrop then fills it, trimming
            // the overflow.
            Picasso.get()
                    .load(listData.get(position).getThumbUrl())
                    .fit()
                    .centerCrop()
                    .into(((ItemViewHolder) holder).imageView);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time as the start index for the pager.
                    ImageAdapter.this.startImagePagerActivity(position);
                }
            });
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        private ItemViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.image);
        }
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    private void startImagePagerActivity(int position) {
        Intent intent = new Intent(mContext, TumblrPagerActivity.class);
        ArrayList parcelableArrayList = new ArrayList<>();

        // Copies every item in order, so list index and pager index match.
        for (int i = 0; i < getCount(); i++) {
            parcelableArrayList.add(listData.get(i));
        }

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("com.nostra13.example.universalimageloader.IMAGES", parcelableArrayList);
        intent.putExtras(bundle);
        // Indexes into the list above; tapping the third row sends 2.
        intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);

        mContext.startActivity(intent);
    }

    @Override
    protected int getViewType(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so an item's id changes when earlier items are inserted or removed.
        return position;
    }
}
