/*
 * Covers the timetable tab (tab 2). It checks a strip of days around today with an event list
 * loaded in pages, choosing a day with MaterialDatePicker, and a filter sheet whose choices take
 * effect only when applied. It also checks the per-event options sheet, editing and creating
 * events, and which screen or URL each kind of event opens. ApiServer turns each event's day
 * offset into a date relative to today when it is built. For that reason the expected days and
 * labels here are computed from `LocalDate.now()`, in the default time zone.
 */
import android.view.*
import android.widget.*
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.R
import co.classplus.app.ui.common.utils.adapter.VerticalDateListAdapter
import co.classplus.app.ui.student.cms.instructions.InstructionsActivity
import co.classplus.app.ui.tutor.home.timetable.create.CreateEventActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.datepicker.*
import com.google.gson.JsonParser
import java.time.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class TimetableTest : ScreenTest() {
    private fun events() = rows(R.id.rv_events).map { it.findViewById<TextView>(R.id.tv_event_name).text.toString() }
    private fun day(offset: Long) = LocalDate.now().plusDays(offset)
    /**
     * `java.sql.Date.valueOf` turns the LocalDate into local midnight, which is then formatted the
     * way the date header shows it.
     */
    private fun label(offset: Long) = java.text.SimpleDateFormat("EEE, dd MMM yyyy").format(java.sql.Date.valueOf(day(offset)))
    private fun sheet(id: Int) = (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(id)!!
    private fun press(vararg ids: Int) = ids.forEach { sheet(it).press() }
    private fun tapDay(position: Int) = rows(R.id.rv_dates)[position].press()

    /**
     * With an id, the press goes to that child of the row, such as its more button.
     */
    private fun tap(event: String, id: Int? = null) = tap(R.id.rv_events, R.id.tv_event_name, event) { if (id == null) it else it.findViewById(id) }

    private fun pick(date: LocalDate) {
        click(R.id.tv_date)
        // The picker is the fragment tagged "MP" in the first fragment's child manager; it only
        // exists after `tv_date` is clicked.
        val picker = activity.supportFragmentManager.fragments[0].childFragmentManager.findFragmentByTag("MP")
        val listeners = MaterialDatePicker::class.java.getDeclaredField("onPositiveButtonClickListeners").apply { isAccessible = true }
        (listeners.get(picker) as Set<MaterialPickerOnPositiveButtonClickListener<Any>>).first().onPositiveButtonClick(date.toEpochDay() * 86400000)
        idle()
    }

    @Test
    fun dayStripPagingAndDatePicker() {
        // Adds ten "other" events today. With the seed's four events for today that makes 14, of
        // which the first page shows 10.
        repeat(10) { server.data["events"].asJsonArray.add(JsonParser.parseString("""{"date":"${day(0)}","kind":"other","name":"Extra $it","startTime":"20:0$it"}""")) }
        launch("tutor", 2)
        val strip = view<RecyclerView>(R.id.rv_dates).adapter as VerticalDateListAdapter
        // Today sits at strip position 30, and it is both the selected position and the one
        // `findPosition` returns for today's date.
        assertEquals(listOf(30, 30, label(0)), listOf(strip.selectedPosition, strip.findPosition(day(0).toString()), text(R.id.tv_date)))
        assertEquals(10, events().size)
        view<RecyclerView>(R.id.rv_events).scrollBy(0, 100000)
        idle()
        // Scrolling to the end loads the remaining 4 events: 10 + 4 = 14.
        assertEquals(14, events().size)

        // Position 31 is tomorrow.
        tapDay(31)
        assertEquals(listOf("Optics quiz", "Units quiz"), events())
        pick(day(0))
        // Picking today selects position 30 again and reloads only the first page of 10.
        assertEquals(listOf(30, label(0), 10), listOf(strip.selectedPosition, text(R.id.tv_date), events().size))
        pick(day(40))
        // A date 40 days ahead changes neither the selection nor the label.
        assertEquals(listOf(30, label(0)), listOf(strip.selectedPosition, text(R.id.tv_date)))
    }

    @Test
    fun filterSheetKeepsOnlyAppliedFilters() {
        launch("tutor", 2)
        // Compares constant states to tell which drawable the filter icon shows.
        fun icon(id: Int) = view<ImageView>(R.id.iv_filter).drawable.constantState == activity.getDrawable(id)!!.constantState
        click(R.id.tv_filter)
        // Turns on the class filter with all classes and applies it. ApiServer maps filter "1" to
        // the "class" kind, so only the two class events remain, and the icon switches to its
        // coloured form.
        press(R.id.cb_classes, R.id.rb_all_classes, R.id.btn_apply)
        assertEquals(listOf("Physics lecture", "Chemistry lab"), events())
        assertEquals(true, icon(R.drawable.ic_filter_color_primary_14dp))

        click(R.id.tv_filter)
        press(R.id.cb_classes)
        // Unchecking classes in the sheet switches the scope back to "my classes" and disables
        // "all classes".
        assertEquals(listOf(R.id.rb_my_classes, false), listOf((sheet(R.id.rg_classes_scope) as RadioGroup).checkedRadioButtonId, sheet(R.id.rb_all_classes).isEnabled))
        press(R.id.iv_close)
        click(R.id.tv_filter)
        // Closing without applying discards those changes; reopening shows the state last applied.
        assertEquals(listOf(true, R.id.rb_all_classes), listOf((sheet(R.id.cb_classes) as CheckBox).isChecked, (sheet(R.id.rg_classes_scope) as RadioGroup).checkedRadioButtonId))
        press(R.id.rb_my_classes, R.id.btn_apply)
        // The "my classes" scope keeps only the class events that belong to this tutor.
        assertEquals(listOf("Physics lecture"), events())
        click(R.id.tv_filter)
        press(R.id.tv_reset, R.id.btn_apply)
        // Reset plus Apply restores all four events and the outline icon.
        assertEquals(listOf(4, true), listOf(events().size, icon(R.drawable.ic_filter_outline)))
        view<SearchView>(R.id.search_view).setQuery("LAB", false)
        idle()
        // Search ignores case, so "LAB" matches "Chemistry lab".
        assertEquals(listOf("Chemistry lab"), events())

        val asked = server.requests.size
        launch("parent", 2)
        // Launching as a parent makes no request for events.
        assertEquals(asked, server.requests.size)
    }

    @Test
    fun eventSheetCreateAndOpeningTests() {
        launch("tutor", 2)
        tap("Physics lecture", R.id.tv_more)
        press(R.id.tv_option_2)
        confirm()
        // Option 2 deletes the event after the confirmation; a snackbar reports it and the list
        // shrinks.
        assertEquals(listOf("Event deleted", "[Chemistry lab, Kinematics test, Parents meeting]"), listOf(snackbar().text, events().toString()))

        tap("Chemistry lab", R.id.tv_more)
        press(R.id.tv_option_1)
        // Option 1 opens the edit form for the chosen event.
        val edit = run(CreateEventActivity::class.java)
        (content(edit).getChildAt(0) as EditText).setText("Chem lab 2")
        save(edit)
        answer(shadowOf(edit).resultCode)
        // After the OK result the list reloads with the edited name.
        assertEquals("Chem lab 2", events()[0])
        click(R.id.add_event)
        // The default passed is true, so reading false shows that the create screen was started
        // with the update flag set to false.
        assertEquals(false, started()!!.getBooleanExtra("PARAM_IS_UPDATING", true))

        tap("Kinematics test")
        // A test event opens its test URL, while the meeting event below passes its URL as
        // `PARAM_CMS_URL`.
        assertEquals("https://tests.example/T1", started()!!.getStringExtra("PARAM_URL"))
        tap("Parents meeting")
        assertEquals("https://school.example/meeting", started()!!.getStringExtra("PARAM_CMS_URL"))
        click(R.id.layout_help_video)
        assertEquals("https://videos.example/add-event", started()!!.dataString)
        tapDay(31)
        tap("Optics quiz")
        assertEquals("https://cms.example/T2", started()!!.getStringExtra("PARAM_CMS_URL"))
        tap("Units quiz")
        // Tomorrow's Units quiz opens the instructions screen. ApiServer returns its instructions
        // only when the `cms-token` header matches the test's token.
        val instructions = run(InstructionsActivity::class.java)
        assertEquals("10 questions, 20 minutes, no negative marks.", (instructions.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text)
    }
}
