/*
 * Holds one magazine's metadata and URLs; description defaults to empty and can be set separately.
 */
package com.lorrizo.hurdlex.model

class Magazine(
    var id: String,
    var name: String,
    var author: String,
    var downloadUrl: String,
    var imageUrl: String,
    var group: Int

) {
    var description: String = ""
}
