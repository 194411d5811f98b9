/*
 * Tells the user a test hasn't started and shows its start and end times; a null or non-positive
 * time reads as the anytime string.
 */
package upcoming

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import co.classplus.app.R
import helpers.DateFormatter

class UpcomingTestDialog(private val start: Long?, private val end: Long?) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Formats with helpers.DateFormatter in the device zone; 0 or null gives the anytime text.
        fun time(epoch: Long?) = epoch?.takeIf { it > 0 }?.let { DateFormatter.formatDate(it) } ?: getString(R.string.anytime)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.test_not_started)
            .setMessage(getString(R.string.test_schedule, time(start), time(end)))
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
