package com.lorrizo.hurdlex.model

/**
 * Every field is required: building a Drill from a null value throws a NullPointerException.
 */
class Drill(
    var id: String,
    var name: String,
    var spacing: String,
    var height: String,
    var description: String,
    var level: String,
    var purpose: String,
    var videoUrl: String
)
