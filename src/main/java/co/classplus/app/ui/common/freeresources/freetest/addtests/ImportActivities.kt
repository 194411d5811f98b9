/*
 * Two small screens built on BaseActivity helpers. ImportFreeTestActivity lists importable tests
 * by name; on a tap it imports the chosen test by id and closes with RESULT_OK.
 * ImportTestTimelineActivity edits a test's start time, end time and attempt count, taken from the
 * TestFolderListItem in the "param_test_folder_list_item" extra, and submits them in one update.
 */
package co.classplus.app.ui.common.freeresources.freetest.addtests

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import co.classplus.app.R
import co.classplus.app.data.model.freeresources.TestFolderListItem
import co.classplus.app.ui.base.BaseActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ImportFreeTestActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ListView(this)
        setContentView(list)
        // A null data list shows an empty list. The tapped position indexes the same tests list
        // that fed the adapter.
        call(dataManager.getImportableTests(dataManager.getAuthToken())) { response ->
            val tests = response.data.orEmpty()
            list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, tests.map { it.name })
            list.setOnItemClickListener { _, _, position, _ ->
                submit(dataManager.importTest(dataManager.getAuthToken(), mapOf("testId" to tests[position].id)))
            }
        }
    }
}

class ImportTestTimelineActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra must be present and must be a TestFolderListItem, or this cast throws.
        val test = intent.getSerializableExtra("param_test_folder_list_item") as TestFolderListItem
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
        // Formats in the device time zone; a null, zero or negative epoch leaves the field empty.
        fun date(epoch: Long?) = epoch?.takeIf { it > 0 }?.let { format.format(Date(it)) }
        val start = field(R.string.start_time, date(test.epochStartTime))
        val end = field(R.string.end_time, date(test.epochEndTime))
        // A missing or non-positive attempt count also leaves the field empty.
        val attempts = field(R.string.attempts, test.noOfAttempts?.takeIf { it > 0 }?.toString())
        form(start, end, attempts) {
            // Blank fields become null. Text that does not match yyyy-MM-dd HH:mm sets the field's
            // error and returns from the save handler without submitting.
            val times = listOf(start, end).map { input ->
                input.text.toString().takeIf { it.isNotBlank() }?.let { text ->
                    runCatching { format.parse(text)!!.time }.getOrElse { input.error = getString(R.string.date_format); return@form }
                }
            }
            // A blank or non-numeric attempts field is sent as -1.
            submit(dataManager.updateTestTimeline(dataManager.getAuthToken(), test.id, mapOf(
                "epochStartTime" to times[0], "epochEndTime" to times[1],
                "noOfAttempts" to (attempts.text.toString().toLongOrNull() ?: -1L)
            )))
        }
    }
}
