/*
 * Shows a student's test dashboard: a total-tests count, a chosen batch, and a chart plus list of
 * that batch's tests split into online and offline. Data flows fetchTests →
 * presenter.loadDashboard → showDashboard → updateBatchName → presenter.loadBatchTests →
 * showTests, which splits the list and redraws. The text of tvSortBy holds the chosen test type,
 * and updateChart and updateTestList both branch on it. Picking another batch goes through
 * SelectSingleItemActivity and returns via onActivityResult, which reloads that batch's tests.
 */
package testdashboard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import charts.TestsChartHelper
import co.classplus.app.R
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.student.dashboard.StudentBatchTest
import co.classplus.app.data.model.student.dashboard.StudentDashboard
import co.classplus.app.ui.common.utils.singleitemselector.SelectSingleItemActivity
import co.classplus.app.utils.AppConstants
import co.classplus.app.utils.CommonUtils
import databinding.FragmentBatchTestsBinding
import mvp.BaseFragment
import javax.inject.Inject

class BatchTestsFragment : BaseFragment(), BatchTestsView {

    @Inject
    lateinit var presenter: BatchTestsPresenter<BatchTestsView>
    private lateinit var binding: FragmentBatchTestsBinding

    /**
     * Batch whose tests are shown; it survives dashboard reloads and is set only by
     * updateBatchName or a selector result.
     */
    private var selectedBatch: BatchBaseModel? = null
    /**
     * Batches from the latest dashboard; showDashboard replaces its contents, and this list is
     * what the selector is given.
     */
    private val batches = arrayListOf<BatchBaseModel>()
    /**
     * Both stay null until setupSortMenu creates them; until then the safe calls in splitTests and
     * showTests do nothing.
     */
    private var onlineTests: ArrayList<StudentBatchTest>? = null
    private var offlineTests: ArrayList<StudentBatchTest>? = null

    private var adapter: TestsAdapter? = null
    private var sortPopupMenu: PopupMenu? = null
    private var chartHelper: TestsChartHelper? = null

    companion object {
        /**
         * The arguments bundle is empty, so the TO_PERFORM_API_WORK reads in onAttach and
         * onViewCreated yield false unless a caller adds the key.
         */
        fun newInstance(): BatchTestsFragment = BatchTestsFragment().apply {
            arguments = Bundle()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            performApiWork = it.getBoolean("TO_PERFORM_API_WORK", false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentBatchTestsBinding.inflate(inflater, container, false)
        setupView(binding.root)
        return binding.root
    }

    /**
     * Injection must come first, since presenter is lateinit and is attached here before any view
     * code can call it.
     */
    fun setupView(view: View) {
        activityComponent.inject(this)
        presenter.onAttach(this)
        bindViews(view as ViewGroup)
    }

    override fun onViewCreated(view: View) {
        ViewCompat.setNestedScrollingEnabled(binding.rvTests, false)
        ViewCompat.setNestedScrollingEnabled(binding.llNoData, false)
        ViewCompat.setNestedScrollingEnabled(binding.llPerformance, false)
        ViewCompat.setNestedScrollingEnabled(binding.llSelectBatch, false)
        ViewCompat.setNestedScrollingEnabled(binding.lcPerformance, false)

        adapter = TestsAdapter(arrayListOf(), activity, presenter)
        binding.rvTests.layoutManager = LinearLayoutManager(activity)
        binding.rvTests.adapter = adapter

        // canRefresh is the negation of isRefreshing, so fetchTests runs only while the widget
        // reports itself refreshing, as it does after a swipe.
        binding.swipeRefresh.setOnRefreshListener {
            if (!canRefresh()) fetchTests()
        }

        setupSortMenu()
        setClickListeners()

        arguments?.let {
            performApiWork = it.getBoolean("TO_PERFORM_API_WORK", false)
        }
    }

    // region API Helper Functions
    fun fetchTests() {
        // With cached data and no network the spinner is just stopped and the cache stays; without
        // a cache the load is tried regardless of network.
        if (presenter.hasCachedData()) {
            if (presenter.isNetworkAvailable()) {
                presenter.loadDashboard()
            } else {
                binding.swipeRefresh.isRefreshing = false
            }
        } else {
            presenter.loadDashboard()
        }
    }

    override fun showDashboard(dashboard: StudentDashboard?) {
        // A null dashboard blanks the count and empties batches; updateBatchName then loads
        // nothing unless a batch was already selected.
        binding.tvTotalTests.text = dashboard?.let { CommonUtils.formatNumber(it.totalTests) }
        batches.clear()
        dashboard?.batchList?.let {
            batches.addAll(it)
        }
        updateBatchName()
    }

    override fun showTests(list: ArrayList<StudentBatchTest>?) {
        // Both lists are emptied first so tests from the previously loaded batch never mix into
        // the new split.
        offlineTests?.clear()
        onlineTests?.clear()

        // Null and empty responses blank the chart view and the list directly instead of going
        // through the sort-aware update methods.
        if (list.isNullOrEmpty()) {
            binding.lcPerformance.clear()
            adapter?.setItems(arrayListOf())
        } else {
            splitTests(list)
            updateChart()
            updateTestList()
        }
    }

    fun splitTests(list: ArrayList<StudentBatchTest>) {
        list.forEach {
            // Any type other than the Offline value, including null, is counted as online.
            if (it.testType == AppConstants.TestType.Offline.value)
                offlineTests?.add(it)
            else onlineTests?.add(it)
        }
    }
    // endregion

    // region Menu and Closure helper functions
    fun setClickListeners() {
        binding.llSortBy.setOnClickListener {
            showSortMenu()
        }
        binding.llSelectBatch.setOnClickListener {
            openBatchSelector()
        }
    }

    fun setupSortMenu() {
        if (offlineTests == null) offlineTests = arrayListOf()
        if (onlineTests == null) onlineTests = arrayListOf()
        // Offline is the default selection, so the first load shows offline tests.
        binding.tvSortBy.setText(R.string.sort_by_offline)
        sortPopupMenu = PopupMenu(activity, binding.llSortBy).also { popupMenu ->
            popupMenu.menuInflater?.inflate(R.menu.menu_test_sort, popupMenu.menu)
            popupMenu.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.sort_option_online -> {
                        // The chart and list are redrawn only when the label changes, so choosing
                        // the current option again does nothing; the click is still consumed.
                        if (binding.tvSortBy.text != getString(R.string.sort_by_online)) {
                            binding.tvSortBy.setText(R.string.sort_by_online)
                            updateChart()
                            updateTestList()
                        }
                        true
                    }
                    R.id.sort_option_offline -> {
                        if (binding.tvSortBy.text != getString(R.string.sort_by_offline)) {
                            binding.tvSortBy.setText(R.string.sort_by_offline)
                            updateChart()
                            updateTestList()
                        }
                        true
                    }
                    else -> false
                }
            }
        }
    }

    fun showSortMenu() {
        sortPopupMenu?.show()
    }

    fun updateChart() {
        if (chartHelper == null)
            chartHelper = TestsChartHelper(requireContext(), binding.lcPerformance)

        when (binding.tvSortBy.text) {
            getString(R.string.sort_by_online) -> {
                if (!onlineTests.isNullOrEmpty()) {
                    chartHelper?.setData(onlineTests!!)
                } else {
                    chartHelper?.clear()
                }
            }
            getString(R.string.sort_by_offline) -> {
                offlineTests?.let {
                    if (!it.isNullOrEmpty()) {
                        chartHelper?.setData(it)
                    } else {
                        chartHelper?.clear()
                    }
                }
            }
        }
    }

    fun updateTestList() {
        when (binding.tvSortBy.text) {
            getString(R.string.sort_by_online) -> {
                adapter?.setItems(onlineTests)
            }
            getString(R.string.sort_by_offline) -> {
                adapter?.setItems(offlineTests)
            }
        }
    }

    fun openBatchSelector() {
        // There is nothing to choose from before a dashboard with batches has loaded.
        if (batches.size <= 0) return
        // Request code 123 must match the check in onActivityResult; the current selection, if
        // any, is sent as param_selected_item.
        startActivityForResult(
            Intent(activity, SelectSingleItemActivity::class.java).apply {
                putParcelableArrayListExtra("param_selectable_list", batches)
                selectedBatch?.let { putExtra("param_selected_item", it) }
            },
            123
        )
    }

    fun updateBatchName() {
        // Example: batches [A, B] with nothing selected picks A and loads A's tests; with B
        // already selected, B is kept and its tests reloaded.
        selectedBatch ?: run {
            if (batches.size > 0)
                selectedBatch = batches[0]
            else return
        }
        binding.tvBatchName.text = selectedBatch?.name
        presenter.loadBatchTests(selectedBatch?.batchCode)
    }

    // endregion

    // region FragmentImpl Helper Functions
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            // The returned item replaces the selection even when the extra is absent, in which
            // case the name clears and loadBatchTests gets a null code.
            selectedBatch = data?.getParcelableExtra("param_selected_item")
            binding.tvBatchName.text = selectedBatch?.name
            presenter.loadBatchTests(selectedBatch?.batchCode)
        }
    }

    override fun onRetryClicked() {
        fetchTests()
        setRetryEnabled(true)
    }

    override fun showLoading() {
        showProgress()
        // The progress indicator and the swipe spinner are toggled together, so canRefresh also
        // reports loads not started by a swipe.
        binding.swipeRefresh.isRefreshing = true
    }

    override fun hideLoading() {
        hideProgress()
        binding.swipeRefresh.isRefreshing = false
    }

    override fun canRefresh(): Boolean {
        return !binding.swipeRefresh.isRefreshing
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    // endregion
}
