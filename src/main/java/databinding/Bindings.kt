/*
 * View holders written by hand: each class takes an inflated layout root and finds its child views
 * by id once, in field order, at construction. The companion inflate methods inflate the matching
 * layout and cast the result where the class needs a SwipeRefreshLayout. Nested holders mostly
 * search the same root as their parent, so those ids must be unique across the whole layout.
 */
package databinding

import android.view.*
import android.widget.*
import androidx.appcompat.widget.SearchView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.classplus.app.R
import com.github.mikephil.charting.charts.LineChart

/**
 * findViewById with the target type taken from the declared type of the field it is assigned to.
 */
internal fun <T : View> View.v(id: Int): T = findViewById(id)

/**
 * Holder for the batch tests screen; swipeRefresh is the same object as root under a second name.
 */
class FragmentBatchTestsBinding(val root: SwipeRefreshLayout) {
    val swipeRefresh = root
    val rvTests: RecyclerView = root.v(R.id.rv_tests)
    val llNoData: LinearLayout = root.v(R.id.ll_no_data)
    val llPerformance: LinearLayout = root.v(R.id.ll_performance)
    val llSelectBatch: LinearLayout = root.v(R.id.ll_select_batch)
    val lcPerformance: LineChart = root.v(R.id.lc_performance)
    val tvTotalTests: TextView = root.v(R.id.tv_total_tests)
    val tvSortBy: TextView = root.v(R.id.tv_sort_by)
    val llSortBy: LinearLayout = root.v(R.id.ll_sort_by)
    val tvBatchName: TextView = root.v(R.id.tv_batch_name)

    companion object {
        // With attach true, inflate returns parent instead of the layout root, so the cast and
        // every lookup then apply to parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) = FragmentBatchTestsBinding(
            inflater.inflate(R.layout.fragment_batch_tests, parent, attach) as SwipeRefreshLayout
        )
    }
}

/**
 * Holder for the test folder list: the list, empty-state views, and the search, header and section
 * holders.
 */
class TestFolderListBinding(val root: SwipeRefreshLayout) {
    val swipeRefresh = root
    val scrollView: NestedScrollView = root.v(R.id.scroll_view)
    val recyclerView: RecyclerView = root.v(R.id.recycler_view)
    val llNoResources: LinearLayout = root.v(R.id.ll_no_resources)
    val emptyImage: ImageView = root.v(R.id.empty_image)
    val noResultsText: TextView = root.v(R.id.no_results_text)
    val emptyHint: TextView = root.v(R.id.empty_hint)
    /**
     * The search, header and section holders search this same root, not a separate included view.
     */
    val llCommonSearchView = SearchBinding(root)
    val layoutHeader = HeaderBinding(root)
    val layoutSection = SectionBinding(root)

    class SearchBinding(root: View) {
        val layoutSearchContainer: LinearLayout = root.v(R.id.layout_search_container)
        val searchClickArea: View = root.v(R.id.search_click_area)
        val tvSearch: TextView = root.v(R.id.tv_search)
        val searchView: SearchView = root.v(R.id.search_view)
    }

    class HeaderBinding(root: View) {
        val headerBackground: View = root.v(R.id.header_background)
        val headerIcon: ImageView = root.v(R.id.header_icon)
        val headerDescription: TextView = root.v(R.id.header_description)
        val llItemAnnouncementsHeader: LinearLayout = root.v(R.id.ll_item_announcements_header)
        val addTestButton: Button = root.v(R.id.add_test_button)
    }

    class SectionBinding(root: View) {
        val sectionHeader: TextView = root.v(R.id.section_header)
        val banner: LinearLayout = root.v(R.id.banner)
        val totalCount: TextView = root.v(R.id.total_count)
        val sortContainer: LinearLayout = root.v(R.id.sort_container)
        val sortButton: TextView = root.v(R.id.sort_button)
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            TestFolderListBinding(inflater.inflate(R.layout.test_folder_list, parent, attach) as SwipeRefreshLayout)
    }
}

/**
 * Holder for one row of the test folder item layout, with its name, date, attempts and url texts
 * and its close, copy and share controls.
 */
class TestFolderItemBinding(val root: View) {
    val typeIcon: ImageView = root.v(R.id.type_icon)
    val nameText: TextView = root.v(R.id.name_text)
    val closeButton: View = root.v(R.id.close_button)
    val dateText: TextView = root.v(R.id.date_text)
    val attemptsText: TextView = root.v(R.id.attempts_text)
    val urlText: TextView = root.v(R.id.url_text)
    val copyButton: View = root.v(R.id.copy_button)
    val whatsappButton: View = root.v(R.id.whatsapp_button)

    companion object {
        // Inflated without a parent, so the layout_ attributes on the XML root are dropped and the
        // view gets default params when it is added.
        fun inflate(inflater: LayoutInflater) = TestFolderItemBinding(inflater.inflate(R.layout.test_folder_item, null))
    }
}

/**
 * Holder for the timetable screen: date header and selector, search and filter controls, a date
 * strip and an event list, an empty state, and help video and progress sections.
 */
class FragmentTimetableBinding(val root: View) {
    val layoutTitle: View = root.v(R.id.layout_title)
    val layoutDateSelector: View = root.v(R.id.layout_date_selector)
    val tvDate: TextView = root.v(R.id.tv_date)
    val ivDateArrow: ImageView = root.v(R.id.iv_date_arrow)
    val ivSearch: ImageView = root.v(R.id.iv_search)
    val layoutFilter: View = root.v(R.id.layout_filter)
    val ivFilter: ImageView = root.v(R.id.iv_filter)
    val tvFilter: TextView = root.v(R.id.tv_filter)
    val searchView: SearchView = root.v(R.id.search_view)
    val rvDates: RecyclerView = root.v(R.id.rv_dates)
    val rvEvents: RecyclerView = root.v(R.id.rv_events)
    val layoutNoEvents: View = root.v(R.id.layout_no_events)
    /**
     * Unlike the other nested holders, help-video lookups are limited to the layout_help_video
     * view, so its child ids only need to be unique there.
     */
    val layoutHelpVideo = HelpVideoBinding(root.v(R.id.layout_help_video))
    val layoutProgress = ProgressBinding(root)

    class HelpVideoBinding(val root: View) {
        val tvHelpText: TextView = root.v(R.id.tv_help_text)
    }

    class ProgressBinding(root: View) {
        val progressBar: ProgressBar = root.v(R.id.progress_bar)
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentTimetableBinding(inflater.inflate(R.layout.fragment_timetable, parent, attach))
    }
}

/**
 * Holder for the filter dialog: reset, close and apply controls, a classes section with a checkbox
 * and a scope radio group, and two more checkbox filters.
 */
class DialogFilterBinding(val root: View) {
    val tvReset: View = root.v(R.id.tv_reset)
    val ivClose: View = root.v(R.id.iv_close)
    val layoutClassesSection: View = root.v(R.id.layout_classes_section)
    val layoutClasses: View = root.v(R.id.layout_classes)
    val cbClasses: CheckBox = root.v(R.id.cb_classes)
    val rgClassesScope: RadioGroup = root.v(R.id.rg_classes_scope)
    val layoutFilterTwo: View = root.v(R.id.layout_filter_two)
    val cbFilterTwo: CheckBox = root.v(R.id.cb_filter_two)
    val layoutFilterThree: View = root.v(R.id.layout_filter_three)
    val cbFilterThree: CheckBox = root.v(R.id.cb_filter_three)
    val btnApply: View = root.v(R.id.btn_apply)

    companion object {
        fun inflate(inflater: LayoutInflater) = DialogFilterBinding(inflater.inflate(R.layout.dialog_filter, null))
    }
}
