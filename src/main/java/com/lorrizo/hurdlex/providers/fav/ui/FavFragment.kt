/*
 * Builds the saved list in two Firestore steps. It reads the signed-in user's document from
 * TABLE_WAVERS, then reads each liked post by id from TABLE_POSTS and fills the row made for it.
 * The views found in onCreateView are shared with these asynchronous callbacks, so getLikes runs
 * only after they are assigned.
 */
package com.lorrizo.hurdlex.providers.fav.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.lorrizo.hurdlex.R
import com.lorrizo.hurdlex.comments.AddCommentActivity
import com.lorrizo.hurdlex.util.DataConstants

/**
 * Lists the posts the signed-in user liked (hurdlers/{uid}.likes); a tap opens the post.
 */
class FavFragment : Fragment() {
    /**
     * Assigned in onCreateView before getLikes starts; the Firestore callbacks write into both
     * views later.
     */
    lateinit var llFav: LinearLayout
    lateinit var tvFavEmpty: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_fav, container, false)
        llFav = view.findViewById(R.id.llFav)
        tvFavEmpty = view.findViewById(R.id.tvFavEmpty)
        activity?.title = "Saved"
        getLikes()
        return view
    }

    private fun getLikes() {
        // When no one is signed in, nothing is read and the list stays as the layout inflated it.
        val user = FirebaseAuth.getInstance().currentUser ?: return
        val db = FirebaseFirestore.getInstance()
        db.collection(DataConstants.TABLE_WAVERS).document(user.uid).get()
            .addOnSuccessListener { snapshot ->
                val likes = snapshot["likes"] as List<String>? ?: listOf()
                // A missing likes field becomes an empty list. The empty message is hidden as soon
                // as there is one like, even if every liked post later turns out to be gone.
                if (likes.isNotEmpty()) tvFavEmpty.visibility = View.GONE
                // Rows are added in the order of the likes; each fills in when its post arrives.
                for (id in likes) {
                    val row = layoutInflater.inflate(R.layout.row_fav, llFav, false)
                    llFav.addView(row)
                    // Reads run in parallel, so a row's content can appear in any order, but its
                    // position was fixed when it was added.
                    db.collection(DataConstants.TABLE_POSTS).document(id).get()
                        .addOnSuccessListener { post ->
                            if (!post.exists()) {
                                // A like that points at a deleted post drops its placeholder row.
                                llFav.removeView(row)
                                return@addOnSuccessListener
                            }
                            // A post without a caption field shows empty text, because getString
                            // returns null.
                            row.findViewById<TextView>(R.id.tvFavCaption).text = post.getString("caption")
                            Glide.with(row).load(post.getString("imageUrl"))
                                .into(row.findViewById<ImageView>(R.id.ivFavImage))
                            row.setOnClickListener {
                                val intent = Intent(activity, AddCommentActivity::class.java)
                                // The loop's id is captured per row, so each row opens its own
                                // post.
                                intent.putExtra("post_id", id)
                                intent.putExtra("hasLikedPost", true)
                                startActivity(intent)
                            }
                        }
                }
            }
    }
}
