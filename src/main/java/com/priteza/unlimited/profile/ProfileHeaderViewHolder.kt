/*
 * Looks up the header row's views once when the row is inflated, so ProfileHeaderAdapter can bind
 * them without searching again. Each id must exist in row_profile_header with a matching view
 * type, otherwise building the holder throws.
 */
package com.priteza.unlimited.profile

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrizo.hurdlex.R
import de.hdodenhof.circleimageview.CircleImageView

class ProfileHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val tvFullname: TextView = itemView.findViewById(R.id.profileFullname)
    val ivProfilePhoto: CircleImageView = itemView.findViewById(R.id.profilePhoto)
    val tvPostCount: TextView = itemView.findViewById(R.id.tvPostsCount)
    val tvFollowersCount: TextView = itemView.findViewById(R.id.tvFollowersCount)
    val tvFollowingCount: TextView = itemView.findViewById(R.id.tvFollowingCount)
    val tvPattern: TextView = itemView.findViewById(R.id.profilePatternType)
    val btnFollow: Button = itemView.findViewById(R.id.btnFollow)

}
