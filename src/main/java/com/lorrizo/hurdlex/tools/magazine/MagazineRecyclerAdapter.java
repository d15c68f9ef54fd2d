package com.lorrizo.hurdlex.tools.magazine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.model.Magazine;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class MagazineRecyclerAdapter extends RecyclerView.Adapter<MagazineRecyclerAdapter.ViewHolder> {
	private List<Magazine> mData;
	private LayoutInflater mInflater;
	private MagazineRecyclerAdapter.onMagazineClickListener mClickListener;
	
	// data is passed into the constructor
	MagazineRecyclerAdapter(Context context, List<Magazine> data) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
	}
	
	// inflates the row layout from xml when needed
	@Override
	public MagazineRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.row_magazine, parent, false);
		return new MagazineRecyclerAdapter.ViewHolder(view);
	}
	
	// binds the data to the views in each row
	@Override
	public void onBindViewHolder(MagazineRecyclerAdapter.ViewHolder holder, int position) {
		holder.tvMagazineName.setText(String.valueOf(mData.get(position).getName()));
		holder.tvAuthor.setText(mData.get(position).getAuthor());
		
		Picasso.get().load(mData.get(position).getImageUrl()).into(holder.ivMagazineImage);
		
	}
	
	// total number of rows
	@Override
	public int getItemCount() {
		return mData.size();
	}
	
	// stores and recycles views as they are scrolled off screen
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView tvMagazineName, tvAuthor;
		ImageView ivMagazineImage;
		
		ViewHolder(View itemView) {
			super(itemView);
			tvMagazineName = itemView.findViewById(R.id.tvDrill);
			tvAuthor = itemView.findViewById(R.id.tvAuthor);
			ivMagazineImage = itemView.findViewById(R.id.ivMagazineImage);
			itemView.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View view) {
			if (mClickListener != null) mClickListener.onMagazineClick(view, getAdapterPosition());
		}
	}
	
	// allows clicks events to be caught
	void setClickListener(MagazineRecyclerAdapter.onMagazineClickListener itemClickListener) {
		this.mClickListener = itemClickListener;
	}
	
	// implemented by the caller to respond to click events
	public interface onMagazineClickListener {
		void onMagazineClick(View view, int position);
	}
	
	public static double round(double value, int places) {
		if (places < 0) throw new IllegalArgumentException();
		BigDecimal bd = BigDecimal.valueOf(value);
		bd = bd.setScale(places, RoundingMode.HALF_UP);
		return bd.doubleValue();
	}
}
