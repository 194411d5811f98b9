import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.freetest.folders.TestFolderListFragment
import co.classplus.app.R
import co.classplus.app.ui.base.BaseActivity
import co.classplus.app.ui.common.freeresources.freetest.addtests.ImportFreeTestActivity
import co.classplus.app.ui.common.freeresources.freetest.addtests.ImportTestTimelineActivity
import co.classplus.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity
import co.classplus.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.ApiServer.Companion.str
import java.util.TimeZone

class FreeTestsTest : ScreenTest() {
    private fun rows(host: BaseActivity = activity): List<View> {
        val list = host.findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = list.adapter!!
        return (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == 0 }
            .map { adapter.createViewHolder(list, 0).also { holder -> adapter.bindViewHolder(holder, it) }.itemView }
    }

    private fun names(host: BaseActivity = activity) = rows(host).map { it.findViewById<TextView>(R.id.tv_name).text.toString() }

    private fun click(name: String, label: String? = null) {
        val row = rows().first { it.findViewById<TextView>(R.id.tv_name).text.toString() == name }
        (if (label == null) row else row.findViewById<ViewGroup>(R.id.ll_actions).kids().first { (it as TextView).text == label }).performClick()
        idle()
    }

    private fun ViewGroup.kids() = (0 until childCount).map(::getChildAt)
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun visible(id: Int) = activity.findViewById<View>(id).isShown
    private fun started() = shadowOf(activity).nextStartedActivity

    private fun <T : BaseActivity> open(type: Class<T>, intent: Intent = started()) = Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    private fun save(screen: BaseActivity) {
        (screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout).kids().last().performClick()
        idle()
    }

    @Test
    fun ownerPagesAppendAndRefreshClearsFirst() {
        repeat(10) { server.data["freeTests"].asJsonArray.add(JsonParser.parseString("""{"id":"x$it","parentId":"","type":"test","name":"Extra $it","ownerId":1,"createdAt":0}""")) }
        launch("tutor", 1)
        assertEquals(10, names().size)
        assertEquals("Total: 15", text(R.id.total_count))
        val scroll = activity.findViewById<NestedScrollView>(R.id.scroll_view)
        scroll.scrollTo(0, activity.findViewById<View>(R.id.recycler_view).bottom - scroll.height)
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }.invoke(scroll.viewTreeObserver)
        idle()
        assertEquals(15, names().size)
        activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).let {
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(it) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        }
        idle()
        assertEquals(10, names().size)
    }

    @Test
    fun searchSortAndTheThreeEmptyStates() {
        launch("tutor", 1)
        val search = activity.findViewById<SearchView>(R.id.search_view)
        search.setQuery("PUZZ", false)
        idle()
        assertEquals(listOf("Number puzzles"), names())
        search.setQuery("nothing like it", false)
        idle()
        assertEquals("No results found", text(R.id.no_results_text))
        assertTrue(visible(R.id.layout_search_container))
        search.setQuery("", false)
        idle()
        activity.findViewById<View>(R.id.sort_container).performClick()
        org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().let { shadowOf(it).onMenuItemClickListener.onMenuItemClick(it.menu.findItem(R.id.sort_option_name)) }
        idle()
        assertEquals(listOf("Algebra basics", "Chapter drills", "Geometry sprint", "Mock tests", "Number puzzles"), names())

        click("Chapter drills")
        val folder = open(MultilevelFolderDetailsActivity::class.java)
        assertEquals("No tests found", folder.findViewById<TextView>(R.id.no_results_text).text.toString())
        assertTrue(!folder.findViewById<View>(R.id.layout_search_container).isShown)

        launch("parent", 1)
        assertEquals(activity.getString(R.string.this_will_only_accessible_by_your_childs_account), text(R.id.no_results_text))
        assertTrue(!visible(R.id.layout_search_container))
    }

    @Test
    fun folderOpensItsOwnList() {
        launch("tutor", 1)
        click("Mock tests")
        val folder = open(MultilevelFolderDetailsActivity::class.java)
        assertEquals("Mock tests", folder.title)
        assertEquals(listOf("Full mock 1"), names(folder))
    }

    @Test
    fun studentActionsFollowTheCategory() {
        launch("student", 1)
        assertEquals(listOf("Algebra basics", "Geometry sprint", "Number puzzles"), names())
        click("Geometry sprint", "Open")
        assertTrue(fragment<TestFolderListFragment>().childFragmentManager.findFragmentByTag("UpcomingTestDialog")!!.isAdded)
        click("Algebra basics", "Open")
        assertEquals(server.url + "tests/t1/stats", started().getStringExtra("PARAM_CMS_URL"))
        click("Geometry sprint", "Stats")
        assertEquals("Stats are not available yet", activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        click("Algebra basics", "Stats")
        assertEquals(server.url + "tests/t1/stats?tab=2", started().getStringExtra("PARAM_CMS_URL"))
    }

    @Test
    fun shareSheetLinksAndPreview() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        launch("tutor", 1)
        fun sheet(name: String) = click(name, "Share").let { ShadowDialog.getLatestDialog() as BottomSheetDialog }
        fun sheetText(name: String) = sheet(name).run { listOf(R.id.date_text, R.id.attempts_text).map { findViewById<TextView>(it)!!.text.toString() } }
        assertEquals(listOf("01 Jan 2030, 12:00 AM - 02 Jan 2030, 12:00 AM", "2"), sheetText("Geometry sprint"))
        assertEquals(listOf("Anytime - 02 Jan 2030, 12:00 AM", "1"), sheetText("Number puzzles"))
        assertEquals(listOf("Anytime", "Unlimited"), sheetText("Algebra basics"))
        sheet("Algebra basics").findViewById<View>(R.id.copy_button)!!.performClick()
        assertEquals(server.url + "tests/t1", activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        sheet("Algebra basics").findViewById<View>(R.id.whatsapp_button)!!.performClick()
        assertEquals("https://wa.me/?text=${server.url}tests/t1", started().dataString)

        click("Algebra basics", "Link")
        assertEquals(server.url + "shared/t1", started().getStringExtra("PARAM_CMS_URL"))
        val asked = server.requests.size
        click("Geometry sprint", "Link")
        assertNull(started())
        assertEquals(asked, server.requests.size)
        click("Algebra basics", "Open")
        assertEquals(server.url + "tests/t1/preview", started().getStringExtra("PARAM_CMS_URL"))
    }

    @Test
    fun deletesTestAndFolderAfterConfirming() {
        launch("tutor", 1)
        click("Algebra basics", "Delete")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        click("Mock tests", "Delete")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("Chapter drills", "Geometry sprint", "Number puzzles"), names())
        assertEquals(listOf("f2", "t2", "t3"), server.list("freeTests").map { it.str("id") })
    }

    @Test
    fun screensStartedForResultRefreshOnlyOnOk() {
        launch("tutor", 1)
        click("Mock tests", "Rename")
        val rename = open(NewFolderActivity::class.java, shadowOf(activity).peekNextStartedActivityForResult().intent)
        val name = (rename.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout).getChildAt(0) as EditText
        name.setText(" ")
        save(rename)
        assertEquals("Enter a name", name.error)
        name.setText("Mocks")
        save(rename)
        answer(shadowOf(rename).resultCode)
        assertTrue("Mocks" in names())

        activity.findViewById<Button>(R.id.add_test_button).performClick()
        val import = open(ImportFreeTestActivity::class.java, shadowOf(activity).peekNextStartedActivityForResult().intent)
        (import.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView).performItemClick(null, 1, 1)
        idle()
        answer(shadowOf(import).resultCode)
        assertEquals("Probability quiz", names()[0])

        click("Algebra basics", "Edit")
        val edit = open(ImportTestTimelineActivity::class.java, shadowOf(activity).peekNextStartedActivityForResult().intent)
        ((edit.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout).getChildAt(2) as EditText).setText("4")
        save(edit)
        assertEquals("4", server.list("freeTests").first { it.str("id") == "t1" }.str("noOfAttempts"))
        val asked = server.requests.size
        answer(android.app.Activity.RESULT_CANCELED)
        assertEquals(asked, server.requests.size)
    }
}
