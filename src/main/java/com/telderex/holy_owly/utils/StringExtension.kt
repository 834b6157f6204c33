package com.telderex.holy_owly.utils

import com.google.firebase.Timestamp
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

fun String.isDatetime(): Boolean {
    // The 'Z' is a literal; toTimestamp reads the time in UTC.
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
    // 'Z' marks UTC, so the time is not read in the phone's time zone.
    dateFormat.timeZone = TimeZone.getTimeZone("UTC")
    return try {
        val date = dateFormat.parse(this)
        Timestamp(date)
    } catch (e: ParseException) {
        null
    }
}
