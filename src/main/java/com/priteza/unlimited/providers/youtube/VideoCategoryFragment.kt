/*
 * Shows a two-column grid of video categories loaded from the Firestore "videocategories"
 * collection, sorted by its "order" field, and opens YouTubeActivity for the tapped category.
 * onCreateView inflates the layout and finds the RecyclerView and progress bar. onViewCreated then
 * starts the query, so those lateinit views already exist when the asynchronous callback uses
 * them. The success callback fills videoCategoryList and, if the fragment is still added, builds
 * the adapter on that list and registers this fragment as its click listener. Clicks pass an
 * adapter position, which is used as an index into the same list.
 */
package com.priteza.unlimited.providers.youtube

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valronix.waver.tools.VideoCategory
import com.google.firebase.firestore.FirebaseFirestore
import com.lorrizo.hurdlex.R
import com.lorrizo.hurdlex.providers.youtube.ui.YouTubeActivity

class VideoCategoryFragment : Fragment(), VideoCategoryAdapter.ItemClickListener {
    var playlist = ""
    private var interstitialCount = -1
    var videoCategoryList = ArrayList<VideoCategory>()

    lateinit var videoCategoryRecyclerView: RecyclerView
    lateinit var videoCategoryAdapter: VideoCategoryAdapter
    lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.title = "Videos"
        // The default is used when there are no arguments or the key is absent. A stored null
        // would be turned into the text "null" by toString.
        playlist = (arguments ?: Bundle()).getString("playlist", "PLguU3CGPFUwPNogz_DW-2f268mscxC4Cl").toString()

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getCategories()

    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.fragment_video_category, container, false)
        videoCategoryRecyclerView = view.findViewById(R.id.recyclerview_video_category)
        progressBar = view.findViewById(R.id.progressBar)

        // Both a vertical and a horizontal divider are added so that grid cells are separated
        // along both axes.
        videoCategoryRecyclerView.addItemDecoration(
            DividerItemDecoration(
                context!!,
                DividerItemDecoration.VERTICAL
            )
        )
        videoCategoryRecyclerView.layoutManager =
            GridLayoutManager(context, 2)
        videoCategoryRecyclerView.addItemDecoration(
            DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL)
        )
        return view
    }


    /**
     * The list is cleared first so that a second view creation on the same fragment instance does
     * not append duplicate categories.
     */
    private fun getCategories() {

        videoCategoryList.clear()
        val db = FirebaseFirestore.getInstance()
        db.collection("videocategories")
            .orderBy("order")
            .get()
            .addOnSuccessListener { result ->
                for (document in result) {
                    val videoCategory = VideoCategory()
                    // Each field is copied only when present, so a missing field keeps the
                    // VideoCategory default; a present value that is not a string throws inside
                    // the callback.
                    if (document.get("imageurl") != null) videoCategory.imageurl =
                        document.getString("imageurl")!!
                    if (document.get("title") != null) videoCategory.title = document.get("title") as String
                    if (document.get("playlist") != null) videoCategory.playlist =
                        document.get("playlist") as String
                    videoCategoryList.add(videoCategory)
                }
                // The query can finish after the fragment is detached, when context is null and
                // the views belong to a discarded layout.
                if (isAdded) {
                    videoCategoryAdapter = VideoCategoryAdapter(context, videoCategoryList)
                    videoCategoryRecyclerView.adapter = videoCategoryAdapter
                    videoCategoryAdapter.setClickListener(this)
                    progressBar.visibility = View.GONE
                }
            }
            .addOnFailureListener {
                // On failure only the spinner is hidden and the grid stays empty.
                progressBar.visibility = View.GONE
            }
    }

    override fun onItemClick(view: View, position: Int) {

        val intent = Intent(activity, YouTubeActivity::class.java)
        // The position indexes videoCategoryList because the adapter was built on that same list.
        intent.putExtra("playlist", videoCategoryList[position].playlist)
        intent.putExtra("title", videoCategoryList[position].title)
        activity?.startActivity(intent)
    }

}
