/*
 * Holds one comment row's profile photo, username and comment views, looked up by id once when the
 * holder is created so each bind reuses them.
 */
package com.lorrizo.hurdlex.comments

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorrizo.hurdlex.R

import de.hdodenhof.circleimageview.CircleImageView

class CommentsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val ivProfilePhoto: CircleImageView = view.findViewById(R.id.ivProfilePhoto)
    val tvUsername: TextView = view.findViewById(R.id.tvUsername)
    val tvComment: TextView = view.findViewById(R.id.tvComment)
}
