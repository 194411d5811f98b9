/*
 * Helpers for dates, deep links, the clipboard, a run of day models around a date, and a Material
 * date picker limited to a range. buildDayList produces VerticalDayModelSelected items.
 * DatePickerHelper turns local calendar days into the UTC midnights the picker compares against.
 */
package helpers

import android.content.*
import android.net.Uri
import androidx.core.content.ContextCompat
import co.classplus.app.data.model.calendarview.VerticalDayModelSelected
import co.classplus.app.data.model.deeplink.DeeplinkModel
import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.ui.student.cms.web.CMSWebviewActivity
import com.google.android.material.datepicker.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateFormatter {
    /**
     * Uses the device's default time zone, unlike the dateformat formatter of the same name.
     */
    fun formatDate(epochMillis: Long): String = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(Date(epochMillis))
}

object DeeplinkHelper {
    fun openDeeplink(context: Context, deeplink: DeeplinkModel, tabType: Int?) {
        val url = deeplink.paramOne
        // EXTERNAL deep links open in whatever app handles the URL; other deep links open in the
        // in-app web view. Both use paramOne as the URL, with ?tab= appended when a tab is given,
        // so tab 2 gives url?tab=2.
        context.startActivity(
            if (deeplink.screen == "EXTERNAL") Intent(Intent.ACTION_VIEW, Uri.parse(url))
            else Intent(context, CMSWebviewActivity::class.java).putExtra("PARAM_CMS_URL", if (tabType == null) url else "$url?tab=$tabType")
        )
    }

    fun openHelpVideo(context: Context, video: HelpVideoData) =
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(video.link)))
}

object ViewUtils {
    fun getDrawable(resId: Int, context: Context) = ContextCompat.getDrawable(context, resId)

    fun copyToClipboard(context: Context, text: String?) =
        context.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText(null, text))

    /**
     * Returns 2 × days + 1 entries centred on around, which is cloned and left unchanged; days 3
     * gives 7 entries, from three days before to three days after.
     */
    fun buildDayList(around: Calendar, days: Int) = ArrayList((-days..days).map {
        val day = (around.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, it) }.time
        fun format(pattern: String) = SimpleDateFormat(pattern, Locale.US).format(day)
        // The fields are the ISO date, the short weekday name and the day of the month without
        // padding, all in US English.
        VerticalDayModelSelected(format("yyyy-MM-dd"), format("EEE"), format("d"))
    })
}

object DatePickerHelper {
    /** The picker's dates are UTC midnights, so a bound is the UTC midnight of its local day. */
    private fun day(c: Calendar) = java.time.LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)).toEpochDay() * 86400000

    fun newInstance(min: Calendar, max: Calendar, selection: Long): MaterialDatePicker<Long> = MaterialDatePicker.Builder.datePicker()
        .setSelection(selection)
        .setCalendarConstraints(
            CalendarConstraints.Builder().setStart(min.timeInMillis).setEnd(max.timeInMillis).setOpenAt(selection)
                .setValidator(CompositeDateValidator.allOf(listOf(
                    DateValidatorPointForward.from(day(min)), DateValidatorPointBackward.before(day(max))
                ))).build()
        ).build()
}
