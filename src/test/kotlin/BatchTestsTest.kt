import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.classplus.app.R
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.ui.common.utils.singleitemselector.SelectSingleItemActivity
import com.github.mikephil.charting.charts.LineChart
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import stubs.ApiServer
import testdashboard.TestsAdapter
import java.util.TimeZone

class BatchTestsTest : ScreenTest() {
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private val chart get() = activity.findViewById<LineChart>(R.id.lc_performance)
    private val refresh get() = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)

    private fun rows(): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.rv_tests)
        val adapter = list.adapter as TestsAdapter
        return (0 until adapter.itemCount).map { i ->
            adapter.onCreateViewHolder(list, 0).also { adapter.onBindViewHolder(it, i) }.let { "${it.name.text}|${it.date.text}" }
        }
    }

    private fun names() = rows().map { it.substringBefore("  ") }

    private fun sortBy(item: Int) {
        activity.findViewById<View>(R.id.ll_sort_by).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    private fun pullToRefresh() {
        refresh.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
    }

    @Test
    fun dashboardShowsFirstBatchOfflineTestsWithDates() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        launch("student", 0)
        assertEquals("5", text(R.id.tv_total_tests))
        assertEquals("Physics 11", text(R.id.tv_batch_name))
        assertEquals("Offline tests", text(R.id.tv_sort_by))
        assertEquals("Kinematics  14/20|05 Oct 2026 04:30 AM UTC, 05 Oct 2026 10:00 AM", rows()[0])
        assertEquals(listOf("Kinematics", "Laws of motion", "Work and energy"), names())
        assertEquals(listOf(70f, 85f, 48f), chart.data!!.dataSets[0].entries.map { it.y })
    }

    @Test
    fun switchShowsOnlineTestsAndUnknownTypesCountOnline() {
        launch("student", 0)
        sortBy(R.id.sort_option_online)
        assertEquals("Online tests", text(R.id.tv_sort_by))
        assertEquals(listOf("Units quiz", "Vectors quiz"), names())
        val shown = chart.data
        sortBy(R.id.sort_option_online)
        assertSame(shown, chart.data)
    }

    @Test
    fun batchSelectorKeepsBatchOnCancelAndLoadsPickedOne() {
        launch("student", 0)
        activity.findViewById<View>(R.id.ll_select_batch).performClick()
        answer(Activity.RESULT_CANCELED)
        assertEquals("Physics 11", text(R.id.tv_batch_name))

        activity.findViewById<View>(R.id.ll_select_batch).performClick()
        val started = shadowOf(activity).peekNextStartedActivityForResult().intent
        val selector = Robolectric.buildActivity(SelectSingleItemActivity::class.java, started).setup().get()
        (selector.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ListView).performItemClick(null, 1, 1)
        answer(shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
        assertEquals("Chemistry 11", text(R.id.tv_batch_name))
        assertEquals(emptyList<String>(), rows())
        assertNull(chart.data)
    }

    @Test
    fun pullToRefreshReloadsButOfflineWithCacheOnlyStopsSpinner() {
        launch("student", 0)
        server.data["batchTests"].asJsonArray.add(JsonParser.parseString("""{"batchCode":"PHY11","name":"Optics","testType":1}"""))
        pullToRefresh()
        assertEquals("6", text(R.id.tv_total_tests))

        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val asked = server.requests.size
        pullToRefresh()
        assertFalse(refresh.isRefreshing)
        assertEquals(asked, server.requests.size)
    }

    @Test
    fun apiErrorRetryRepeatsTheSameBatch() {
        launch("student", 0)
        answerSelector(BatchBaseModel("Maths 12", "MAT12"))
        server.user("student")["batches"].asJsonArray.add("MAT12")
        clickSnackbarAction()
        assertEquals(listOf("Calculus"), names())
        assertEquals(2, server.requests.count { "/MAT12/" in it })
    }

    @Test
    fun noNetworkOffersTheFragmentRetry() {
        val port = server.url.substringAfterLast(":").trim('/').toInt()
        server.stop()
        launch("student", 0)
        assertEquals("", text(R.id.tv_total_tests))
        server = ApiServer(port).start()
        clickSnackbarAction()
        assertEquals("5", text(R.id.tv_total_tests))
    }

    private fun answerSelector(batch: BatchBaseModel) {
        activity.findViewById<View>(R.id.ll_select_batch).performClick()
        answer(OK, Intent().putExtra("param_selected_item", batch))
    }
}
