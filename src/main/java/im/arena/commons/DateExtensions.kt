/*
 * Date helpers that format a date and tell how recent it is, always measured against the device's
 * current clock and time zone.
 */
package im.arena.commons

import android.text.format.DateUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

const val SECOND_MILLIS = 1000L
const val MINUTE_MILLIS = 60L * SECOND_MILLIS
const val HOUR_MILLIS = 60L * MINUTE_MILLIS

const val PATTERN_YYYY_MM_DD_T_HH_MM_SS_Z = "yyyy-MM-dd'T'HH:mm:ss'Z'"

fun Date.formatByPattern(pattern: String): String {
    return try {
        val sdf = SimpleDateFormat(pattern, Locale.getDefault())
        sdf.format(this)
    } catch (e: IllegalArgumentException) {
        ""
    }
}

fun isToday(date: Date): Boolean {
    return DateUtils.isToday(date.time)
}

fun isYesterday(date: Date): Boolean {
    // Moving the date forward one day lands yesterday on today, so DateUtils.isToday answers the
    // yesterday question.
    return DateUtils.isToday(date.time + DateUtils.DAY_IN_MILLIS)
}

fun hoursDiff(date: Date): Int {
    // Integer division truncates toward zero: 90 minutes ago gives 1, and a future date gives zero
    // or a negative count.
    return ((Date().time - date.time) / HOUR_MILLIS).toInt()
}

fun minutesDiff(date: Date): Int {
    return ((Date().time - date.time) / MINUTE_MILLIS).toInt()
}
