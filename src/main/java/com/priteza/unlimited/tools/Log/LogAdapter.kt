/*
 * Adapter that shows a list of Event records as rows in a RecyclerView, each with a date, a type
 * label with an icon, a description and extended data. In free mode, rows from index 5 on are
 * masked and show only the date and an upgrade icon. Each ViewHolder registers itself as its row's
 * click listener and forwards the click's adapter position to the ItemClickListener set through
 * setClickListener. Clicks are ignored until a listener is set.
 */
package com.priteza.unlimited.tools.Log

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorrizo.hurdlex.R
import com.lorrizo.hurdlex.model.Event
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The isFree flag is fixed at construction and decides in onBindViewHolder whether later rows are
 * masked.
 */
class LogAdapter internal constructor(context: Context, private val mData: List<Event>, private val isFree: Boolean) : RecyclerView.Adapter<LogAdapter.ViewHolder>() {

    private val mInflater: LayoutInflater
    private val context: Context
    private var mClickListener: ItemClickListener? = null
    /**
     * Shared scratch field that every bind overwrites before it reads it, so it only ever holds
     * the date of the row bound most recently.
     */
    private var dateString: String? = null

    fun isFree(): Boolean {
        return isFree
    }

    init {
        this.mInflater = LayoutInflater.from(context)
        this.context = context
    }

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.row_log, parent, false)
        return ViewHolder(view)
    }

    // binds the data to the element
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        if (mData[position].date == null) {

            dateString = "Date Unavailable"

        } else {
            // The event date goes to Date as epoch milliseconds and is formatted in the device's
            // default time zone. For example, a value of 0 shows as 01/01/1970 only in zones at or
            // ahead of UTC.
            val sdf = SimpleDateFormat("MM/dd/yyyy")

            dateString = sdf.format(Date(mData[position].date!!))
        }


        // In free mode, positions 0 to 4 show in full and position 5, the sixth row, is the first
        // masked one. Every text is cleared so a recycled holder shows nothing of an earlier
        // unmasked row, but the date stays visible.
        if (position >= 5 && isFree) {

            holder.tvIssueDescription.setText("")
            holder.tvIssueType.setText("")
            holder.tvExtendedData.text = ""
            holder.ivIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_upgrade))
            holder.tvEventDate.setText(dateString)

        } else {
            // A type outside these four strings clears the type text and the icon, so a recycled
            // holder keeps nothing of the row it showed before.
            when (mData[position].type) {
                "run" -> {
                    holder.tvIssueType.setText("Run")
                    holder.ivIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_run))
                }
                "note" -> {
                    holder.tvIssueType.setText("Note")
                    holder.ivIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_note))
                }
                "drill" -> {
                    holder.tvIssueType.setText("Drill")
                    holder.ivIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_log_wrench))
                }
                "training" -> {
                    holder.tvIssueType.setText("Training")
                    holder.ivIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_training))
                }
                else -> {
                    holder.tvIssueType.setText("")
                    holder.ivIcon.setImageDrawable(null)
                }
            }

            // The description and extended data are set on every unmasked bind, which overwrites
            // any blanks left by an earlier masked bind.
            holder.tvIssueDescription.setText(mData[position].description)
            holder.tvEventDate.setText(dateString)
            holder.tvExtendedData.text = mData[position].extendedData

        }
    }

    // total number of rows
    override fun getItemCount(): Int {
        return mData.size
    }


    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        internal var tvIssueType: TextView
        internal var tvIssueDescription: TextView
        internal var ivIcon: ImageView

        internal var tvEventDate: TextView

        internal var tvExtendedData: TextView

        init {
            tvIssueType = itemView.findViewById(R.id.tvEventType)
            tvIssueDescription = itemView.findViewById(R.id.tvEventDescription)
            ivIcon = itemView.findViewById(R.id.ivEventIcon)

            tvEventDate = itemView.findViewById(R.id.tvEventDate)

            tvExtendedData = itemView.findViewById(R.id.tvExtendedData)

            // The whole row is clickable, not just a single child view.
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // The adapter position can be RecyclerView.NO_POSITION (-1) if the row is being
            // removed or the data is changing, so listeners should check it before indexing into
            // the list.
            if (mClickListener != null) mClickListener!!.onItemClick(view, adapterPosition)
        }
    }

    // allows clicks events to be caught
    internal fun setClickListener(itemClickListener: ItemClickListener) {
        this.mClickListener = itemClickListener
    }

    // implemented by the listener to respond to row clicks
    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
