package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.classplus.app.R
import com.github.mikephil.charting.charts.LineChart

class FragmentBatchTestsBinding(val root: SwipeRefreshLayout) {
    val swipeRefresh = root
    val rvTests: RecyclerView = root.findViewById(R.id.rv_tests)
    val llNoData: LinearLayout = root.findViewById(R.id.ll_no_data)
    val llPerformance: LinearLayout = root.findViewById(R.id.ll_performance)
    val llSelectBatch: LinearLayout = root.findViewById(R.id.ll_select_batch)
    val lcPerformance: LineChart = root.findViewById(R.id.lc_performance)
    val tvTotalTests: TextView = root.findViewById(R.id.tv_total_tests)
    val tvSortBy: TextView = root.findViewById(R.id.tv_sort_by)
    val llSortBy: LinearLayout = root.findViewById(R.id.ll_sort_by)
    val tvBatchName: TextView = root.findViewById(R.id.tv_batch_name)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) = FragmentBatchTestsBinding(
            inflater.inflate(R.layout.fragment_batch_tests, parent, attach) as SwipeRefreshLayout
        )
    }
}
