/*
 * Mutable notification record whose fields all default to empty strings, so the no-argument
 * constructor builds a blank instance to fill in later.
 */
package com.lorrizo.hurdlex.model

class Notification{
    var id : String = ""
    var receiverId: String = ""
    var senderId: String = ""
    var senderName: String = ""
    var message: String = ""
    var postId: String = ""
    var type: String = ""
    var senderPhotoUrl: String = ""
    var receiverToken: String = ""
    var mediaUrl: String = ""
    var date: String = ""
}
