/*
 * Shared constants and small helpers: enums that pair names with stored codes, locale-aware
 * integer formatting, and conversions between Calendars, date strings and millis.
 */
package co.classplus.app.utils

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.*

object AppConstants {
    enum class TestType(val value: Int) { Offline(1), Online(2), PRO_PROFS(3) }
    enum class SortType(val value: String) { CREATED_AT("createdAt"), NAME("name") }
    enum class VideoType(val value: String) { ADD_TIMETABLE_EVENT("ADD_TIMETABLE_EVENT") }
    enum class Answer(val value: Int) { YES(1) }
    enum class UserType(val value: String) { TUTOR("tutor"), STUDENT("student"), PARENT("parent") }
}

object CommonUtils {
    /**
     * Null prints as 0, and grouping follows the default locale; for example, 12345 becomes 12,345
     * in US English.
     */
    fun formatNumber(number: Int?): String = NumberFormat.getIntegerInstance().format(number ?: 0)
}

object DateUtils {
    /**
     * Moves by whole calendar days from now and keeps the current time of day.
     */
    fun getCalendarFromToday(days: Int, forward: Boolean): Calendar =
        Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, if (forward) days else -days) }

    fun getCalendarFromDateString(date: String?, pattern: String): Calendar = Calendar.getInstance().apply {
        // A null date leaves the calendar at now; a string that doesn't match the pattern makes
        // parse throw ParseException.
        date?.let { SimpleDateFormat(pattern, Locale.US).parse(it) }?.let { time = it }
    }

    /** The date picker's millis are UTC midnights, so they are read in UTC. */
    fun getDateFromMillis(millis: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))
}
