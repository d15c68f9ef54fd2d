/*
 * Lists the users whose array field named by the type argument contains the given profile id, and
 * opens a profile when a row is tapped. onCreate reads profile_id and type from the arguments and
 * starts the Firestore query. onCreateView sets up the RecyclerView with a vertical layout and
 * dividers. When the query succeeds, each document becomes a Waver in waversList. Only then is a
 * FollowersAdapter over that same list attached, with this fragment as its click listener.
 */
package com.priteza.unlimited.profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.lorrizo.hurdlex.R
import com.lorrizo.hurdlex.model.Waver
import com.lorrizo.hurdlex.profile.ProfileActivity
import com.lorrizo.hurdlex.util.DataConstants

class FollowersFragment : Fragment(), FollowersAdapter.ItemClickListener {
    lateinit var rvWavers: RecyclerView
    lateinit var followersAdapter: FollowersAdapter
    /**
     * Shared with the adapter, so a row position reported by a click indexes this list directly.
     */
    var waversList = arrayListOf<Waver>()
    var profileId = ""
    /**
     * Used as a Firestore field name in the query, not only as a label.
     */
    var type = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.setTitle("Followers")
        profileId = arguments?.getString("profile_id").orEmpty()
        type = arguments?.getString("type").orEmpty()
        getWavers()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_followers, container, false)
        rvWavers = view.findViewById(R.id.rvWavers)
        rvWavers.addItemDecoration(DividerItemDecoration(context!!, LinearLayoutManager.VERTICAL))
        rvWavers.layoutManager = LinearLayoutManager(context)

        if (type == "following") {
            activity?.setTitle("Followers")
        } else {
            activity?.setTitle("Following")
        }

        return view
    }

    private fun getWavers() {
        waversList.clear()
        // Access a Cloud Firestore instance
        val db = FirebaseFirestore.getInstance()

        val docRef = db.collection(DataConstants.TABLE_WAVERS)
        // Matches documents whose array under the field named by type includes profileId; for
        // example, type "following" and profileId "abc" return every hurdler document whose
        // following array contains "abc".
        docRef.whereArrayContains(type, profileId)
            .get()
            .addOnSuccessListener {
                for(doc in it){
                    val waver = Waver()
                    waver.id = doc.id
                    if (doc.get("imageUrl") != null) {
                        waver.imageUrl = doc.getString("imageUrl").toString()
                    }
                    // Names are copied only as a pair, which matches the adapter, since it shows a
                    // full name only when both are set.
                    if ((doc.get("firstName") != null) && (doc.get("lastName") != null)) {
                        waver.lastName = doc.get("lastName") as String
                        waver.firstName = doc.get("firstName") as String
                    }
                    if (doc.get("userName") != null) {
                        waver.username = doc.get("userName") as String
                    }
                    if (doc.get("accountType") != null) {
                        waver.accountType = doc.get("accountType") as String
                    }

                    waversList.add(waver)
                }
                // the fragment may have been detached before the query returned
                if (context != null) {
                    followersAdapter = FollowersAdapter(requireContext(), waversList)
                    rvWavers.adapter = followersAdapter
                    followersAdapter.setClickListener(this)
                }
            }
    }

    override fun onItemClick(view: View, position: Int) {
        val intent = Intent(context, ProfileActivity::class.java)
        // Passes the tapped user's document id so ProfileActivity opens that profile.
        intent.putExtra("profile_id", waversList[position].id)
        context?.startActivity(intent)
    }

}
