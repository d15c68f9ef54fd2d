package com.priteza.unlimited.profile

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorrizo.hurdlex.R
import com.lorrizo.hurdlex.model.Waver

/**
 * Lists Waver rows with username, full name, an account emoji and a photo; taps are forwarded to
 * the listener.
 */
class FollowersAdapter (private val context: Context, private var mData: List<Waver>) :
    RecyclerView.Adapter<FollowersAdapter.ViewHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mClickListener: ItemClickListener? = null

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.row_waver, parent, false)
        return ViewHolder(view)
    }


    // binds the data to the textview and imageview in each row
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each field is set when present and cleared when missing, so a recycled row keeps no
        // text from an earlier item.
        if (mData[position].username != null) {
            holder.tvUsername.setText(mData[position].username)
        } else {
            holder.tvUsername.setText("")
        }

        // The full name is shown only when both parts exist, joined by a single space.
        if ((mData[position].firstName != null) && (mData[position].lastName != null)) {
            holder.tvFullname.setText(mData[position].firstName + " " + mData[position].lastName)
        } else {
            holder.tvFullname.setText("")
        }

        if (mData[position].accountType != null) {
            val accountType = mData[position].accountType
            var accountEmoji = ""
            // Matching is case-insensitive; types other than the two listed give an empty string
            // and clear the emoji.
            when (accountType?.lowercase()) {
                "spin" -> {
                    accountEmoji = "\uD83C\uDF0A"
                }
                "elite" -> {
                    accountEmoji = "\uD83D\uDC8E"
                }
                else -> { //no emoji for other account types
                }
            }
            holder.tvAccountType.setText(accountEmoji)
        } else {
            holder.tvAccountType.setText("")
        }



        // The placeholder shows while the image loads; with no URL the view is left untouched.
        if (mData[position].imageUrl != null) {
            Glide.with(this.context)
                .load(mData[position].imageUrl)
                .placeholder(R.drawable.no_photo_hurdlex)
                .centerCrop()
                .into(holder.ivProfilePhoto)
        }

    }

    // total number of rows
    override fun getItemCount(): Int {
        return mData.size
    }


    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        internal var tvUsername: TextView
        internal var tvFullname: TextView
        internal var ivProfilePhoto: ImageView
        internal var tvAccountType: TextView


        init {
            tvUsername = itemView.findViewById(R.id.tvUsername)
            tvFullname = itemView.findViewById(R.id.tvFullName)
            ivProfilePhoto = itemView.findViewById(R.id.ivProfilePhoto)
            tvAccountType = itemView.findViewById(R.id.tvAccountType)
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // Clicks are ignored until setClickListener has been called.
            if (mClickListener != null) mClickListener!!.onItemClick(view, adapterPosition)
        }
    }

    // allows clicks events to be caught
    internal fun setClickListener(itemClickListener: ItemClickListener) {
        this.mClickListener = itemClickListener
    }

    // implemented by the host to respond to click events
    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

}
