package com.telderex.holy_owly.utils

import com.google.firebase.Timestamp
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

fun String.isDatetime(): Boolean {
    // The 'Z' is a literal, so the time is read in the default time zone, not UTC.
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
    return try {
        dateFormat.parse(this)
        true
    } catch (e: ParseException) {
        false
    }
}

/**
 * Same pattern as isDatetime. Returns null instead of throwing on a mismatch.
 */
fun String.toTimestamp(): Timestamp? {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
    return try {
        val date = dateFormat.parse(this)
        Timestamp(date)
    } catch (e: ParseException) {
        null
    }
}
