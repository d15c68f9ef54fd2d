/*
 * Shows a list of Notification records as RecyclerView rows, each with a title built from the
 * sender name and type, a message line, the sender's photo and a date. onCreateViewHolder inflates
 * row_notification, and the ViewHolder looks up its four views once. onBindViewHolder then fills
 * those views from mData by position. A tap on a row is passed on, with the holder's adapter
 * position, to the ItemClickListener most recently given to setClickListener.
 */
package com.lorrizo.hurdlex.notifications

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lorrizo.hurdlex.R
import com.lorrizo.hurdlex.model.Notification

/**
 * The adapter keeps the caller's list object, so changes the caller makes to it appear on the next
 * bind, and getItemCount reads its current size.
 */
class NotificationsAdapter internal constructor(private val context: Context, private val mData: MutableList<Notification>) : RecyclerView.Adapter<NotificationsAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mClickListener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.row_notification, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A type other than these four sets no title or message text, so a reused row keeps the
        // text from the item it showed before.
        when (mData[position].type) {
            "like" -> {
                holder.tvNotificationTitle.text = mData[position].senderName + " liked your post"
                holder.tvNotificationMessage.text = "\uD83D\uDD25\uFE0F"
            }
            "comment" -> {
                holder.tvNotificationTitle.text = mData[position].senderName + " commented on your post"
                // The comment text is wrapped in literal double quotes: a message Nice is shown as
                // "Nice".
                holder.tvNotificationMessage.text = "\"" + mData[position].message + "\""
            }
            "rate" -> {
                holder.tvNotificationTitle.text = mData[position].senderName + " rated your post"
                holder.tvNotificationMessage.text = mData[position].message
            }
            "follow" -> {
                holder.tvNotificationTitle.text = mData[position].senderName + " followed you"
                holder.tvNotificationMessage.text = "\uFE0FView their profile!"
            }
        }
        // Glide loads the sender's photo asynchronously and shows the placeholder drawable until
        // the image arrives, center-cropped to fill the view.
        Glide.with(context)
                .load(mData[position].senderPhotoUrl)
                .placeholder(R.drawable.no_photo_hurdlex)
                .centerCrop()
                .into(holder.ivSenderPhoto)
        // The date is already formatted by the caller and is shown as it is.
        holder.tvNotificationDate.text = mData[position].date
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * The class is inner so it can read the adapter's mClickListener. The whole row view is the
     * click target.
     */
    inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        internal var tvNotificationMessage: TextView
        internal var tvNotificationTitle: TextView
        internal var ivSenderPhoto: ImageView
        internal var tvNotificationDate: TextView

        init {
            tvNotificationMessage = itemView.findViewById(R.id.tvEventDescription)
            tvNotificationTitle = itemView.findViewById(R.id.tvEventType)
            ivSenderPhoto = itemView.findViewById(R.id.ivProfilePhoto)
            tvNotificationDate = itemView.findViewById(R.id.tvNotificationDate)
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // adapterPosition can be RecyclerView.NO_POSITION while a row is being removed, and it
            // is passed on unchanged, so the listener has to check for it.
            if (mClickListener != null) mClickListener!!.onItemClick(view, adapterPosition)
        }
    }

    /**
     * This replaces any earlier listener. Until it is called, taps on rows do nothing.
     */
    internal fun setClickListener(itemClickListener: ItemClickListener) {
        mClickListener = itemClickListener
    }

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
