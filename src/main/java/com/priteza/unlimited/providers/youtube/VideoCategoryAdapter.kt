package com.priteza.unlimited.providers.youtube

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valronix.waver.tools.VideoCategory
import com.lorrizo.hurdlex.R

class VideoCategoryAdapter(
    private val context: Context?,
    private var mData: List<VideoCategory>
) :
    RecyclerView.Adapter<VideoCategoryAdapter.ViewHolder>() {
    /**
     * A null context here would fail at construction, before any row is bound.
     */
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mClickListener: ItemClickListener? = null
    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The parent is passed for layout params only; false leaves attaching the row to the
        // RecyclerView.
        val view = mInflater.inflate(R.layout.row_video_category, parent, false)
        return ViewHolder(view)
    }

    // binds the data to each view in each row
    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        // Rows whose image URL is null keep whatever image the recycled view last showed. A null
        // context skips loading, since Glide needs one to start.
        if (mData[position].imageurl != null) context?.let {
            // The thumbnail at a tenth of the full size shows first while the full image loads.
            Glide.with(it).load(mData[position].imageurl).thumbnail(0.1f).into(
                holder.ivVideoCategory
            )
        }
    }

    // total number of rows
    override fun getItemCount(): Int {

        return mData.size
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        internal var ivVideoCategory: ImageView
        public override fun onClick(view: View) {
            // This position may be NO_POSITION while the adapter is changing, and the listener
            // receives it unchecked.
            mClickListener?.onItemClick(view, adapterPosition)
        }

        init {
            ivVideoCategory = itemView.findViewById(R.id.ivVideoCategory)
            itemView.setOnClickListener(this)
        }
    }

    // allows clicks events to be caught
    internal fun setClickListener(itemClickListener: ItemClickListener) {
        mClickListener = itemClickListener
    }

    // implemented by the host to respond to click events
    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
