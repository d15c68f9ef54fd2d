/*
 * Plain holder pairing a row's display title with a drawable resource id.
 */
package com.lorrizo.hurdlex.tools

class Tool {
    var title: String = ""
    var image: Int = 0
}
