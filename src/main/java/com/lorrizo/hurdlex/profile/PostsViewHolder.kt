/*
 * Holds the views of one feed post row, looked up once when the holder is created so an adapter
 * can fill them on each bind without searching again. Besides text, images and action icons, it
 * carries a video view whose ExoPlayer a bind must assign before toggleVideoVolume is called, and
 * a flag that records whether the detach pause listener was already added.
 */
package com.lorrizo.hurdlex.profile

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.lorrizo.hurdlex.R

import de.hdodenhof.circleimageview.CircleImageView

class PostsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The field names and view ids cross over here: tvUserName reads R.id.name and tvDate
     * reads R.id.username.
     */
    val tvCaption: TextView = view.findViewById(R.id.message)
    val tvUserName: TextView = view.findViewById(R.id.name)
    val tvDate: TextView = view.findViewById(R.id.username)
    val ivProfilePhoto: CircleImageView = view.findViewById(R.id.profile_image)
    val ivPostPhoto: ImageView = view.findViewById(R.id.photo)
    val ivPostComment: ImageView = view.findViewById(R.id.ivComment)
    val ivPostOptions: ImageView = view.findViewById(R.id.ivEllipsis)
    val ivLikePost: ImageView = view.findViewById(R.id.ivLike_feed)
    val likeCount: TextView = view.findViewById(R.id.like_count)
    val ivRatePost: ImageView = view.findViewById(R.id.ivRate_feed)
    val ivMoreOptions: ImageView = view.findViewById(R.id.ivMoreOptions)
    val tvRatings: TextView = view.findViewById(R.id.tvRating)
    val vvVideo: PlayerView = view.findViewById(R.id.vvVideo_feed)
    val ivMute: ImageView = view.findViewById(R.id.ivMute)
    /**
     * Lateinit: reading it before a bind assigns it, including through toggleVideoVolume, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var player: SimpleExoPlayer
    /** Set once a bind has added the listener that pauses the video on detach to itemView. */
    var pausesOnDetach = false

    fun toggleVideoVolume() {
        // Only exactly 0f counts as muted, so any other level, such as 0.5f, goes to 0f rather
        // than up to 1f; the icon set is the volume-off drawable while sound plays and the
        // volume-on drawable while muted.
        if (player.volume == 0f) {
            player.volume = 1f
            ivMute.setImageResource(R.drawable.ic_volume_off_hurdlex)
        } else {
            player.volume = 0f
            ivMute.setImageResource(R.drawable.ic_volume_on_hurdlex)
        }
    }
}
