/*
 * An issue's required id, plus a description, severity, causes and effects that may each be null.
 */
package com.lorrizo.hurdlex.model

class Issue(
    var id: String,
    var description: String?,
    var severity: String?,
    var causes: List<Cause>?,
    var effects: List<String>?
)
