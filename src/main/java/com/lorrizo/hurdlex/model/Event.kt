/*
 * Holds one user event and orders events by their date timestamp.
 */
package com.lorrizo.hurdlex.model

class Event(
    var userId: String,
    var type: String,
    var description: String,
    var date: Long?,
    var timeofday: String,
    var extendedData: String,
):
    Comparable<Event> {


    /**
     * Both dates must be non-null, or !! throws.
     */
    override fun compareTo(other: Event): Int {
        return date!!.compareTo(other.date!!)
    }
}
