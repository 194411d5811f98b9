/*
 * Describes one timetable event; a non-null testId makes EventListAdapter open it as a test rather
 * than as a deeplink. EventsPage holds one page and the total used for paging.
 */
package co.classplus.app.data.model.timetable

import co.classplus.app.data.model.deeplink.DeeplinkModel

class TimetableEvent(
    val id: String?,
    val name: String?,
    val startTime: String?,
    val batchName: String?,
    val testId: String?,
    val deeplinkModel: DeeplinkModel?
)

class EventsPage(val events: ArrayList<TimetableEvent>?, val total: Int?)
