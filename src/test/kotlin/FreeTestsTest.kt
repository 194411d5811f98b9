/*
 * Covers the free tests tab (tab 1) for the tutor, student and parent roles. The tests check
 * paging by scrolling, pull to refresh going back to the first page, search, sort, and folder
 * navigation. They also check the three kinds of empty message: no search results, an empty
 * folder, and a role that cannot see the list. Each row's actions (Open, Stats, Share, Link,
 * Delete, Rename, Edit) are found by their label inside `ll_actions`. The rename, import and edit
 * screens are run as separate activities, and their result is passed back with `answer`. The
 * asserts then show the list reloading on an OK result and nothing being requested on a cancel.
 */
import android.app.Activity
import android.content.ClipboardManager
import android.view.*
import android.widget.*
import androidx.appcompat.widget.SearchView
import androidx.core.widget.NestedScrollView
import app.freetest.folders.TestFolderListFragment
import co.classplus.app.R
import co.classplus.app.ui.common.freeresources.freetest.addtests.*
import co.classplus.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity
import co.classplus.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonParser
import java.util.TimeZone
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.ApiServer.Companion.str

class FreeTestsTest : ScreenTest() {
    /**
     * `host` lets the same reader check a second activity, such as the folder details screen.
     */
    private fun names(host: Activity = activity) = rows(R.id.recycler_view, host).map { it.findViewById<TextView>(R.id.tv_name).text.toString() }

    /**
     * With no label the whole row is pressed. Otherwise the pressed view is the `ll_actions` child
     * whose text equals the label. The cast needs every child to be a TextView, and `first` throws
     * if no action has that label.
     */
    private fun tap(name: String, label: String? = null) = tap(R.id.recycler_view, R.id.tv_name, name) { row ->
        if (label == null) row else row.findViewById<ViewGroup>(R.id.ll_actions).kids().first { (it as TextView).text == label }
    }

    private fun search(query: String) {
        // The query is set without submitting it, so only the text-change listener reacts; `idle`
        // then lets the resulting load finish.
        view<SearchView>(R.id.search_view).setQuery(query, false)
        idle()
    }

    @Test
    fun pagesAppendRefreshClearsSearchAndSort() {
        // The seed's five root items plus these ten make a total of 15. The first page holds 10 of
        // them.
        repeat(10) { server.data["freeTests"].asJsonArray.add(JsonParser.parseString("""{"id":"x$it","parentId":"","type":"test","name":"Extra $it","ownerId":1,"createdAt":0}""")) }
        launch("tutor", 1)
        assertEquals(listOf(10, "Total: 15", false), listOf(names().size, text(R.id.total_count), (activity.supportFragmentManager.fragments[0] as TestFolderListFragment).isContentEmpty()))
        val scroll = view<NestedScrollView>(R.id.scroll_view)
        // Scrolling until the bottom of the list meets the bottom of the viewport loads the next
        // page, which brings the rows from 10 to 15. The refresh after that goes back to the first
        // 10.
        scroll.scrollTo(0, view<View>(R.id.recycler_view).bottom - scroll.height)
        idle()
        assertEquals(15, names().size)
        pullToRefresh(R.id.swipe_refresh)
        assertEquals(10, names().size)

        // ApiServer matches names ignoring case, so "PUZZ" finds "Number puzzles".
        search("PUZZ")
        assertEquals(listOf("Number puzzles"), names())
        search("nothing like it")
        // When a search finds nothing, the search container stays shown so the query can still be
        // changed, unlike the empty-folder case below.
        assertEquals(listOf("No results found", true), listOf(text(R.id.no_results_text), view<View>(R.id.layout_search_container).isShown))
        search("")
        click(R.id.sort_container)
        pickMenu(R.id.sort_option_name)
        // Sorting by name uses plain string order: "Algebra basics" < "Chapter drills" < "Extra
        // 0". The default order is newest `createdAt` first.
        assertEquals(listOf("Algebra basics", "Chapter drills", "Extra 0"), names().take(3))
    }

    @Test
    fun foldersAndTheOtherEmptyStates() {
        launch("tutor", 1)
        tap("Mock tests")
        // `started()` takes the intent out of the queue here and passes it explicitly. The next
        // `run` then peeks at the intent that the second tap starts.
        val folder = run(MultilevelFolderDetailsActivity::class.java, started())
        assertEquals(listOf("Mock tests", listOf("Full mock 1")), listOf(folder.title, names(folder)))
        tap("Chapter drills")
        val empty = run(MultilevelFolderDetailsActivity::class.java)
        // An empty folder says "No tests found" and hides the search container.
        assertEquals(listOf("No tests found", false), listOf(text(R.id.no_results_text, empty), view<View>(R.id.layout_search_container, empty).isShown))

        launch("parent", 1)
        // A parent gets its own message, again with no search bar.
        assertEquals(listOf("Only your child's account can see this", false), listOf(text(R.id.no_results_text), view<View>(R.id.layout_search_container).isShown))
    }

    @Test
    fun testActionsStatsAndSharing() {
        // UTC makes the share sheet's formatted start and end times predictable.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        launch("student", 1)
        tap("Geometry sprint", "Open")
        // Geometry sprint starts in the future (ApiServer marks it "UpComing"), so Open shows a
        // dialog instead of starting a screen.
        assertNotNull(activity.supportFragmentManager.fragments[0].childFragmentManager.findFragmentByTag("UpcomingTestDialog"))
        tap("Algebra basics", "Open")
        // For a student, Open on a live test goes to its stats page; for a tutor, the same action
        // goes to the preview page further down.
        assertEquals(server.url + "tests/t1/stats", started()!!.getStringExtra("PARAM_CMS_URL"))
        tap("Geometry sprint", "Stats")
        // Geometry sprint has no stats, so Stats only shows a snackbar.
        assertEquals("No stats yet", snackbar().text)

        launch("tutor", 1)
        // Each call taps Share again and returns the bottom sheet shown most recently, so every
        // use gets a fresh sheet.
        fun sheet(name: String) = tap(name, "Share").let { ShadowDialog.getLatestDialog() as BottomSheetDialog }
        fun lines(name: String) = sheet(name).run { listOf(R.id.date_text, R.id.attempts_text).map { findViewById<TextView>(it)!!.text.toString() } }
        assertEquals(listOf("01 Jan 2030, 12:00 AM - 02 Jan 2030, 12:00 AM", "2"), lines("Geometry sprint"))
        // A test with no time window or attempt limit shows "Anytime" and "Unlimited".
        assertEquals(listOf("Anytime", "Unlimited"), lines("Algebra basics"))
        sheet("Algebra basics").findViewById<View>(R.id.copy_button)!!.performClick()
        // Copy puts the test's page URL on the clipboard.
        assertEquals(server.url + "tests/t1", activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        sheet("Algebra basics").findViewById<View>(R.id.whatsapp_button)!!.performClick()
        // The WhatsApp button starts an intent whose data is the server's `whatsappShare` link.
        assertEquals("https://wa.me/?text=${server.url}tests/t1", started()!!.dataString)
        tap("Algebra basics", "Link")
        // Link fetches the share URL from the server and opens it.
        assertEquals(server.url + "shared/t1", started()!!.getStringExtra("PARAM_CMS_URL"))
        val asked = server.requests.size
        tap("Geometry sprint", "Link")
        // For Geometry sprint, Link starts nothing, and the request count is unchanged, so no
        // share lookup was made either.
        assertEquals(listOf(null, asked), listOf(started(), server.requests.size))
        tap("Algebra basics", "Open")
        assertEquals(server.url + "tests/t1/preview", started()!!.getStringExtra("PARAM_CMS_URL"))
    }

    @Test
    fun deletesAndScreensThatRefreshOnlyOnOk() {
        launch("tutor", 1)
        tap("Algebra basics", "Delete")
        confirm()
        tap("Chapter drills", "Delete")
        confirm()
        // Both the test and the folder are gone on the server. The other items keep their seed
        // order.
        assertEquals(listOf("f1", "t2", "t3", "t4"), server.list("freeTests").map { it.str("id") })

        tap("Mock tests", "Rename")
        val rename = run(NewFolderActivity::class.java)
        val name = content(rename).getChildAt(0) as EditText
        // A name of only a space is rejected with an error on the field, and nothing is sent.
        name.setText(" ")
        save(rename)
        assertEquals("Enter a name", name.error)
        name.setText("Mocks")
        save(rename)
        // The rename screen's own result code is passed back; the list then reloads and shows the
        // new name.
        answer(shadowOf(rename).resultCode)
        assertEquals(listOf("Mocks", "Geometry sprint", "Number puzzles"), names())

        click(R.id.add_test_button)
        val import = run(ImportFreeTestActivity::class.java)
        (content(import) as ListView).performItemClick(null, 1, 1)
        idle()
        answer(shadowOf(import).resultCode)
        assertEquals("Probability quiz", names()[0])

        tap("Number puzzles", "Edit")
        val edit = run(ImportTestTimelineActivity::class.java)
        (content(edit).getChildAt(2) as EditText).setText("4")
        save(edit)
        // The timeline PATCH copies every body field onto the test, so the server now holds "4"
        // (`str` reads the number as a string).
        assertEquals("4", server.list("freeTests").first { it.str("id") == "t3" }.str("noOfAttempts"))
        val asked = server.requests.size
        answer(Activity.RESULT_CANCELED)
        // A cancelled result from the edit screen sends no request, unlike the OK results above.
        assertEquals(asked, server.requests.size)
    }
}
