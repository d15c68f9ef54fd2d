/*
 * Holds Firestore collection names and document field keys as compile-time constants, so code such
 * as the followers query names its collections through one place.
 */
package com.lorrizo.hurdlex.util

class DataConstants {
    companion object {
        const val TABLE_EVENTS = "events"
        const val TABLE_POSTS = "post"
        const val TABLE_WAVERS = "hurdlers"
        const val TABLE_NOTIFICATIONS = "notifications"
        const val TABLE_VIDEO_CATEGORIES = "videocategories"
        const val TABLE_BLOCKED = "blockedContent"

        const val KEY_TYPE = "type"
        const val KEY_DESCRIPTION = "description"
        const val KEY_USERID = "userid"
        const val KEY_DATE =  "date"
        const val KEY_TIMEOFDAY = "timeofday"
    }
}
