/*
 * Drives the student batch tests screen on tab 0 against the in-process ApiServer, so every
 * expected name, count and score comes from its seed data. It checks the dashboard totals and the
 * offline/online switch with the chart that goes with it. It then picks batches through a screen
 * that returns a result, and covers refreshing with the network gone and with the server down.
 */
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.*
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.classplus.app.R
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.ui.common.utils.singleitemselector.SelectSingleItemActivity
import com.github.mikephil.charting.charts.LineChart
import com.google.gson.JsonParser
import java.util.TimeZone
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.ApiServer

class BatchTestsTest : ScreenTest() {
    /**
     * This is a getter, so each read looks the view up again in whichever `activity` is current
     * instead of holding an old reference.
     */
    private val chart get() = view<LineChart>(R.id.lc_performance)
    /**
     * Reads `text1` from each data row; `rows` binds every row off-screen, so rows that are not
     * visible count too.
     */
    private fun names() = rows(R.id.rv_tests).map { text(android.R.id.text1, it) }
    private fun text(id: Int, row: View) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun dashboardShowsOfflineFirstAndSwitches() {
        // The zone is fixed so the local time in `text2` can be predicted: 04:30 UTC plus the
        // +05:30 offset gives the expected 10:00 AM.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        launch("student", 0)
        // The sort label starts as "Offline tests", so the first list and chart show the offline
        // tests.
        assertEquals(listOf("5", "Physics 11", "Offline tests"), listOf(R.id.tv_total_tests, R.id.tv_batch_name, R.id.tv_sort_by).map { text(it) })
        assertEquals("05 Oct 2026 04:30 AM UTC, 05 Oct 2026 10:00 AM", text(android.R.id.text2, rows(R.id.rv_tests)[0]))
        assertEquals(listOf("Kinematics  14/20", "Laws of motion  17/20", "Work and energy  12/25"), names())
        // The chart plots each row's score as a percentage, in list order: 14/20 gives 70, 17/20
        // gives 85 and 12/25 gives 48.
        assertEquals(listOf(70f, 85f, 48f), chart.data!!.dataSets[0].entries.map { it.y })

        click(R.id.ll_sort_by)
        pickMenu(R.id.sort_option_online)
        assertEquals(listOf("Units quiz  9/10", "Vectors quiz  7/10"), names())
        val shown = chart.data
        // Picking the option that is already chosen must not rebuild the chart; `assertSame`
        // checks that the same `LineData` instance is still set.
        pickMenu(R.id.sort_option_online)
        assertSame(shown, chart.data)
    }

    @Test
    fun batchSelectorAndRetryOfTheSameBatch() {
        launch("student", 0)
        click(R.id.ll_select_batch)
        // A cancelled selector result leaves the current batch as it was.
        answer(android.app.Activity.RESULT_CANCELED)
        assertEquals("Physics 11", text(R.id.tv_batch_name))

        click(R.id.ll_select_batch)
        val selector = run(SelectSingleItemActivity::class.java)
        (content(selector) as ListView).performItemClick(null, 1, 1)
        answer(shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
        // This batch has no tests, so the list is empty and the chart has no data at all rather
        // than an empty data set.
        assertEquals(listOf("Chemistry 11", "[]", null), listOf(text(R.id.tv_batch_name), names().toString(), chart.data))

        click(R.id.ll_select_batch)
        // At this point MAT12 is not among the student's batches on the server, so ApiServer
        // answers 404 for its tests. The next line adds it before pressing the snackbar's retry.
        answer(android.app.Activity.RESULT_OK, Intent().putExtra("param_selected_item", BatchBaseModel("Maths 12", "MAT12")))
        server.user("student")["batches"].asJsonArray.add("MAT12")
        retry()
        assertEquals(listOf("Calculus  30/40"), names())
        // Exactly two requests touch MAT12: the failed one and the retry. This shows that retry
        // asks for the same batch again.
        assertEquals(2, server.requests.count { "/MAT12/" in it })
    }

    @Test
    fun refreshOfflineRuleAndNetworkRetry() {
        launch("student", 0)
        // The dashboard total counts every test in the user's batches, whatever its type, so
        // adding one test to PHY11 raises the count from 5 to 6 after the refresh.
        server.data["batchTests"].asJsonArray.add(JsonParser.parseString("""{"batchCode":"PHY11","name":"Optics","testType":1}"""))
        pullToRefresh(R.id.swipe_refresh)
        assertEquals("6", text(R.id.tv_total_tests))

        val network = activity.getSystemService(ConnectivityManager::class.java)
        val connected = network.activeNetworkInfo
        shadowOf(network).setActiveNetworkInfo(null)
        val asked = server.requests.size
        pullToRefresh(R.id.swipe_refresh)
        // With no active network, the refresh sends no request and still stops the spinner.
        assertEquals(listOf(false, asked), listOf(view<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing, server.requests.size))

        shadowOf(network).setActiveNetworkInfo(connected)
        val port = server.url.substringAfterLast(":").trim('/').toInt()
        server.stop()
        pullToRefresh(R.id.swipe_refresh)
        // A refused connection is reported as a snackbar.
        assertEquals("No internet connection", snackbar().text)
        // The new instance reads the seed file again, so the Optics test added above is gone and
        // the total goes back to 5. Assigning it to `server` makes `@After` stop this instance.
        server = ApiServer(port).start()
        retry()
        assertEquals("5", text(R.id.tv_total_tests))
    }
}
