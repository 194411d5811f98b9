/*
 * Parses a date string with the given pattern as UTC and reprints it as dd MMM yyyy hh:mm a in the
 * given zone; null or unparseable input gives an empty string.
 */
package dateformat

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object DateFormatter {
    val UTC: TimeZone = TimeZone.getTimeZone("UTC")
    val LOCAL: TimeZone get() = TimeZone.getDefault()

    fun formatDate(date: String?, pattern: String, zone: TimeZone): String {
        val parsed = date?.let { runCatching { SimpleDateFormat(pattern, Locale.US).apply { timeZone = UTC }.parse(it) }.getOrNull() }
            ?: return ""
        return SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US).apply { timeZone = zone }.format(parsed)
    }
}
