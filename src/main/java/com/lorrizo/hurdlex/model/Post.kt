package com.lorrizo.hurdlex.model

import java.io.Serializable

/**
 * A feed post. Posts order by rawDate, oldest first; date is the same moment as display text.
 */
class Post : Serializable, Comparable<Post> {
    var id: String = ""
    var profile: String = ""
    var profileImageUrl: String? = null
    var imageUrl: String = ""
    var caption: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var userName: String? = null
    var receiverToken: String = ""
    var type: String? = "photo"
    var date: String = ""
    var rawDate: Int = 0
    var rating: Double = 0.0
    var likes: Int = 0
    var ratings: ArrayList<Number> = ArrayList()

    override fun compareTo(other: Post): Int {
        return rawDate.compareTo(other.rawDate)
    }
}
