/*
 * Creates or updates a timetable event from four text fields prefilled from the intent. On submit,
 * the trimmed field texts become a map keyed by name, date, startTime and batchName. An empty name
 * sets an error; otherwise PARAM_IS_UPDATING chooses between updateEvent with the event id and
 * createEvent.
 */
package co.classplus.app.ui.tutor.home.timetable.create

import android.os.Bundle
import co.classplus.app.R
import co.classplus.app.ui.base.BaseActivity

class CreateEventActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fields = mapOf(
            "name" to field(R.string.event_name, intent.getStringExtra("PARAM_EVENT_NAME")),
            "date" to field(R.string.event_date, intent.getStringExtra("PARAM_EVENT_DATE")),
            "startTime" to field(R.string.event_time, intent.getStringExtra("PARAM_EVENT_TIME")),
            "batchName" to field(R.string.batch, intent.getStringExtra("PARAM_BATCH_NAME"))
        )
        form(*fields.values.toTypedArray()) {
            val event = fields.mapValues { it.value.text.toString().trim() }
            val token = dataManager.getAuthToken()
            // Only the name is checked; an empty date, time or batch is sent as an empty string.
            when {
                event["name"].isNullOrEmpty() -> fields["name"]!!.error = getString(R.string.enter_name)
                intent.getBooleanExtra("PARAM_IS_UPDATING", false) ->
                    submit(dataManager.updateEvent(token, intent.getStringExtra("PARAM_EVENT_ID"), event))
                else -> submit(dataManager.createEvent(token, event))
            }
        }
    }
}
