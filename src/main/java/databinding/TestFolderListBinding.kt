package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.classplus.app.R

class TestFolderListBinding(val root: SwipeRefreshLayout) {
    val swipeRefresh = root
    val scrollView: NestedScrollView = root.findViewById(R.id.scroll_view)
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    val llNoResources: LinearLayout = root.findViewById(R.id.ll_no_resources)
    val emptyImage: ImageView = root.findViewById(R.id.empty_image)
    val noResultsText: TextView = root.findViewById(R.id.no_results_text)
    val emptyHint: TextView = root.findViewById(R.id.empty_hint)
    val llCommonSearchView = SearchBinding(root)
    val layoutHeader = HeaderBinding(root)
    val layoutSection = SectionBinding(root)

    class SearchBinding(root: View) {
        val layoutSearchContainer: LinearLayout = root.findViewById(R.id.layout_search_container)
        val searchClickArea: View = root.findViewById(R.id.search_click_area)
        val tvSearch: TextView = root.findViewById(R.id.tv_search)
        val searchView: SearchView = root.findViewById(R.id.search_view)
    }

    class HeaderBinding(root: View) {
        val headerBackground: View = root.findViewById(R.id.header_background)
        val headerIcon: ImageView = root.findViewById(R.id.header_icon)
        val headerDescription: TextView = root.findViewById(R.id.header_description)
        val llItemAnnouncementsHeader: LinearLayout = root.findViewById(R.id.ll_item_announcements_header)
        val addTestButton: Button = root.findViewById(R.id.add_test_button)
    }

    class SectionBinding(root: View) {
        val sectionHeader: TextView = root.findViewById(R.id.section_header)
        val banner: LinearLayout = root.findViewById(R.id.banner)
        val totalCount: TextView = root.findViewById(R.id.total_count)
        val sortContainer: LinearLayout = root.findViewById(R.id.sort_container)
        val sortButton: TextView = root.findViewById(R.id.sort_button)
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            TestFolderListBinding(inflater.inflate(R.layout.test_folder_list, parent, attach) as SwipeRefreshLayout)
    }
}
