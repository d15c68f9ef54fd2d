/*
 * Binds a list of comments to recycled rows. Each row shows the author's name and text, and an
 * avatar that opens that author's profile when tapped. The avatar is either the remote profile
 * photo or, when no URL is set, a colored initial-letter drawable.
 */
package com.lorrizo.hurdlex.comments

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lorrizo.hurdlex.R
import com.lorrizo.hurdlex.profile.ProfileActivity
import com.lorrizo.hurdlex.util.DefaultAvatarDrawable
import com.lorrizo.hurdlex.util.EveryWaverColorUtils

import java.util.Locale

class PostCommentsAdapter(val context: Context,
                          val items: List<Comment>): RecyclerView.Adapter<CommentsViewHolder>()  {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentsViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.activity_comments_row,parent,false)
        return CommentsViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Rows are recycled, so both branches below replace the avatar image. That way no photo or
     * letter from an earlier comment survives in a reused row.
     */
    override fun onBindViewHolder(holder: CommentsViewHolder, position: Int) {
        val item = items[position]
        holder.tvComment?.text = item.text
        holder.tvUsername?.text = item.username
        // The tap opens ProfileActivity and passes the comment author's id under the "profile_id"
        // extra.
        holder.ivProfilePhoto.setOnClickListener {
            val intent = Intent(context, ProfileActivity::class.java)
            intent.putExtra("profile_id", items[position].profileId)
            context.startActivity(intent)
        }
        // A non-empty URL is loaded by Glide, which shows no_photo_hurdlex until the image
        // arrives. An empty URL falls through to the letter avatar.
        if (item.profileImageUrl.isNotEmpty()) {
            Glide.with(context)
                    .load(item.profileImageUrl)
                    .placeholder(R.drawable.no_photo_hurdlex)
                    .centerCrop()
                    .into(holder.ivProfilePhoto)
        } else {
            // A load still pending from the row's earlier comment would overwrite the letter avatar.
            Glide.with(context).clear(holder.ivProfilePhoto)
            // Setting userbase color details of background and letter symbol using everyWaver utils
            val seedColor: Int = EveryWaverColorUtils.colorFromString(item.username)
            // Foreground and background both come from the one seed computed from the username,
            // passed with the factors 0.9 and 1.1 respectively.
            val foregroundColor: Int = EveryWaverColorUtils.changeColorBrightness(seedColor, 0.9)
            val backgroundColor: Int = EveryWaverColorUtils.changeColorBrightness(seedColor, 1.1)

            // The first character of the username is taken in upper case with Locale.ROOT, so
            // "runner" gives "R". A null or empty name shows "?".
            val letter: String = if(!item.username.isNullOrEmpty())
                item.username!!.substring(0, 1).uppercase(Locale.ROOT)
            else
                "?"
            val letterDrawable = DefaultAvatarDrawable(context, letter,
                    foregroundColor,
                    backgroundColor)
            holder.ivProfilePhoto.setImageDrawable(letterDrawable)
        }

    }


}
