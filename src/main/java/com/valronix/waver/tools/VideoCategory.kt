/*
 * Mutable video category record with title, image URL and playlist, each defaulting to an empty
 * string.
 */
package com.valronix.waver.tools

class VideoCategory() {
    var title : String =""
    var imageurl : String = ""
    var playlist: String = ""
}
