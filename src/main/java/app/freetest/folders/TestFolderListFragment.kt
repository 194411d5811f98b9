/*
 * Shows one folder's tests and subfolders as a paged, searchable and sortable list, with actions
 * to add, edit, delete, share and open them, backed by TestFolderViewModel. onCreateView creates
 * the view model and subscribes to its LiveData streams before onViewCreated reads the arguments
 * and wires up the header, search, scroll paging and sort menu. List results are appended to the
 * adapter, while update, move and refresh events, sort changes, pull-to-refresh and OK results
 * from child screens all go through refreshList. refreshList clears the adapter, resets paging and
 * calls loadPage. Taps on adapter rows come back through TestFolderAdapterListener and become
 * deeplinks, dialogs, child screens or view-model calls.
 */
package app.freetest.folders

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import co.classplus.app.R
import co.classplus.app.data.model.base.TestBaseModel
import co.classplus.app.data.model.freeresources.ResponseData
import co.classplus.app.data.model.freeresources.TestFolderListItem
import co.classplus.app.ui.base.LoadStatus
import co.classplus.app.ui.common.freeresources.freetest.addtests.ImportFreeTestActivity
import co.classplus.app.ui.common.freeresources.freetest.addtests.ImportTestTimelineActivity
import co.classplus.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity
import co.classplus.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity
import co.classplus.app.ui.student.cms.web.CMSWebviewActivity
import co.classplus.app.utils.AppConstants.SortType
import com.google.android.material.bottomsheet.BottomSheetDialog
import core.BaseFragment
import databinding.TestFolderItemBinding
import databinding.TestFolderListBinding
import dialogs.ConfirmDialog
import extensions.hasText
import extensions.hide
import extensions.isNotNullOrEmpty
import extensions.isNullOrEmpty
import extensions.isNullOrZero
import extensions.orFalse
import extensions.show
import extensions.toVisibility
import helpers.DateFormatter
import helpers.DeeplinkHelper
import helpers.ViewUtils
import upcoming.UpcomingTestDialog

class TestFolderListFragment : BaseFragment(), TestFolderAdapter.TestFolderAdapterListener {

    /**
     * Assigned in setupViewModel during onCreateView; every use except loadPage assumes that has
     * already happened.
     */
    private lateinit var viewModel: TestFolderViewModel
    private lateinit var binding: TestFolderListBinding
    /**
     * Set only when the host context implements ListParentCallback, so parent refreshes are
     * skipped otherwise.
     */
    private var listener: ListParentCallback? = null
    /**
     * Defaults to true and is overwritten from the arguments in onViewCreated; it is forwarded to
     * the folder detail and new-folder screens.
     */
    private var isFilterVisible = true
    /**
     * Stays null until setupSortMenu runs, so a sort tap before then does nothing because of the
     * safe call.
     */
    private var sortMenu: PopupMenu? = null
    /**
     * Created on first access from setupRecyclerView, starting empty, with this fragment as the
     * row listener.
     */
    private val adapter by lazy { TestFolderAdapter(ArrayList(), this) }

    /**
     * Launchers are registered as property initializers so registration happens while the fragment
     * is created, before it starts. Only RESULT_OK reloads the list, and this one is used by
     * openCmsUrl.
     */
    private val refreshLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            refreshList()
        }
    }

    /**
     * Used by the add-test header button; a cancelled import leaves the list untouched.
     */
    private val importTestLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            refreshList()
        }
    }

    /**
     * Used by onEditFolderClick to reload after a folder is edited.
     */
    private val newFolderLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            refreshList()
        }
    }

    /**
     * Used by onEditTestClick to reload after a test is edited.
     */
    private val editTestLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            refreshList()
        }
    }

    companion object {
        /**
         * A null folderId is stored as is and read back as an empty string in onViewCreated.
         */
        fun newInstance(folderId: String?, isFilterVisible: Boolean): TestFolderListFragment {
            return TestFolderListFragment().apply {
                arguments = Bundle().apply {
                    putString("PARAM_ID", folderId)
                    putBoolean("PARAM_IS_FILTER_VISIBLE", isFilterVisible)
                }
            }
        }
    }

    /**
     * Implemented by the host context and called once each time this fragment's view is created.
     */
    interface ListParentCallback {
        fun onRefreshParent()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ListParentCallback) listener = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching to the container; the fragment system adds the returned root.
        binding = TestFolderListBinding.inflate(inflater, container, false)
        // Must run before observeViewModel, which reads the view model.
        setupViewModel()
        observeViewModel()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupViewModel() {
        // Injection runs first because the next line reads viewModelFactory.
        activityComponent().inject(this)
        // The view model is scoped to this fragment, so it is not shared with other fragments of
        // the activity.
        viewModel = ViewModelProvider(this, viewModelFactory).get(TestFolderViewModel::class.java)
    }

    private fun setupSearchView() {
        binding.llCommonSearchView.searchView.findViewById<View>(androidx.appcompat.R.id.search_plate)
            .setBackgroundColor(resources.getColor(com.otpless.R.color.white))
        // Returning false lets SearchView run its default close handling after the tvSearch label
        // is shown again.
        binding.llCommonSearchView.searchView.setOnCloseListener {
            binding.llCommonSearchView.tvSearch.show()
            return@setOnCloseListener false
        }
        binding.llCommonSearchView.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?) = false
            // Every keystroke, including an empty string, is pushed into the view model's search
            // subject; submit returns false so the default action is kept.
            override fun onQueryTextChange(newText: String): Boolean {
                viewModel.searchSubject().onNext(newText)
                return true
            }
        })

        binding.llCommonSearchView.searchView.setOnSearchClickListener {
            binding.llCommonSearchView.tvSearch.hide()
        }

        // Losing focus with an empty query collapses the view back to its icon and label; a
        // non-empty query stays expanded.
        binding.llCommonSearchView.searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (!hasFocus && binding.llCommonSearchView.searchView.query.isEmpty()) {
                binding.llCommonSearchView.searchView.onActionViewCollapsed()
                binding.llCommonSearchView.tvSearch.show()
            }
        }
    }

    /**
     * Runs after onCreateView, so binding and viewModel already exist here.
     */
    override fun onViewCreated(view: View) {
        setupRecyclerView()
        // The folder id is set before any page is requested; a missing argument becomes an empty
        // string.
        viewModel.setFolderId(arguments?.getString("PARAM_ID") ?: "")
        // Falls back to true both when the key is absent and when there are no arguments.
        isFilterVisible = arguments?.getBoolean("PARAM_IS_FILTER_VISIBLE", true) ?: true
        binding.layoutHeader.headerBackground.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.bg_document_type_color)
        binding.layoutHeader.headerIcon.setImageDrawable(
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_test_new)
        )
        binding.layoutHeader.headerDescription.text = getString(R.string.test_header_description)
        binding.layoutSection.sectionHeader.visibility = View.GONE
        // Kept hidden until bindFolderList sets it from whether the page had items.
        binding.layoutSection.sortContainer.visibility = View.GONE

        // Restricted accounts see the no-resources panel with a child-account message and no
        // banner or search, but the rest of the setup below still runs.
        if (viewModel.isRestrictedAccount()) {
            binding.llNoResources.show()
            binding.layoutSection.banner.hide()
            binding.llCommonSearchView.layoutSearchContainer.hide()
            binding.noResultsText.setText(R.string.this_will_only_accessible_by_your_childs_account)
        }
        if (viewModel.isAnnouncementsHeaderVisible()) binding.layoutHeader.llItemAnnouncementsHeader.show()
        else binding.layoutHeader.llItemAnnouncementsHeader.hide()
        listener?.onRefreshParent()
        setupListeners()
        setupSearchView()
        setupSortMenu()
    }

    private fun setupRecyclerView() {
        binding.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(hostContext())
            adapter = this@TestFolderListFragment.adapter
        }
    }

    private fun setupListeners() {
        binding.layoutHeader.addTestButton.setOnClickListener {
            val intent = Intent(activity, ImportFreeTestActivity::class.java)
            importTestLauncher.launch(intent)
        }
        binding.swipeRefresh.setOnRefreshListener {
            // The swipe spinner is cleared at once; progress is shown by the LiveData observers
            // instead.
            binding.swipeRefresh.isRefreshing = false
            refreshList()
        }
        binding.llCommonSearchView.searchClickArea.setOnClickListener {
            // The tap only expands the search view while it is collapsed to its icon.
            if (binding.llCommonSearchView.searchView.isIconified) {
                binding.llCommonSearchView.tvSearch.hide()
                binding.llCommonSearchView.searchView.isIconified = false
            }
        }
        binding.scrollView.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, _, _, _ ->
            val diff = binding.recyclerView.bottom - (binding.scrollView.height + binding.scrollView.scrollY)
            if (diff == 0 && !viewModel.isLoading() && viewModel.hasNextPage()) loadPage()
        })
        binding.layoutSection.sortContainer.setOnClickListener {
            sortMenu?.show()
        }
    }

    private fun observeViewModel() {
        // This stream and listStateLiveData both append through bindFolderList, so each success
        // adds a page rather than replacing the list.
        viewModel.folderListLiveData().observe(viewLifecycleOwner) {
            when (it.status) {
                LoadStatus.LOADING -> showProgress()
                LoadStatus.SUCCESS -> {
                    hideProgress(); it.data?.let { d -> bindFolderList(d) }
                }
                LoadStatus.ERROR -> hideProgress()
            }
        }

        viewModel.listStateLiveData().observe(viewLifecycleOwner) {
            when (it.status) {
                LoadStatus.LOADING -> showProgress()
                LoadStatus.SUCCESS -> {
                    hideProgress(); it.data?.let { d -> bindFolderList(d) }
                }
                LoadStatus.ERROR -> hideProgress()
            }
        }

        // Successful updates reload from the first page through refreshList.
        viewModel.updateStateLiveData().observe(viewLifecycleOwner) {
            when (it.status) {
                LoadStatus.LOADING -> showProgress()
                LoadStatus.SUCCESS -> {
                    hideProgress(); refreshList()
                }
                LoadStatus.ERROR -> hideProgress()
            }
        }

        // Any emission reloads the list; its value is ignored.
        viewModel.refreshLiveData().observe(viewLifecycleOwner) { refreshList() }

        viewModel.moveStateLiveData().observe(viewLifecycleOwner) {
            when (it.status) {
                LoadStatus.LOADING -> showProgress()
                LoadStatus.SUCCESS -> {
                    hideProgress(); refreshList()
                }
                LoadStatus.ERROR -> hideProgress()
            }
        }

        // A share URL opens in the CMS web view through refreshLauncher, so an OK result from
        // there also reloads the list.
        viewModel.shareUrlLiveData().observe(viewLifecycleOwner) {
            when (it.status) {
                LoadStatus.LOADING -> showProgress()
                LoadStatus.SUCCESS -> {
                    hideProgress(); openCmsUrl(it.data)
                }
                LoadStatus.ERROR -> hideProgress()
            }
        }
    }

    /**
     * A null or empty testFolderList adds nothing, so earlier pages stay in the adapter.
     */
    private fun bindFolderList(data: ResponseData) {
        data.testFolderList?.takeIf { it.isNotEmpty() }?.let { adapter.addItems(it) }
        binding.layoutSection.banner.show()
        binding.layoutSection.sortContainer.visibility = data.testFolderList?.isNotEmpty().toVisibility()
        binding.layoutHeader.llItemAnnouncementsHeader.visibility = viewModel.isOwner().toVisibility()
        // Emptiness is judged on the adapter's total across all pages, not on this page alone.
        if (adapter.itemCount < 1) {
            binding.emptyImage.setImageDrawable(ViewUtils.getDrawable(R.drawable.ic_empty_free_test, requireActivity()))
            // Outside the upcoming tab the existing empty hint text is left unchanged.
            if (viewModel.isUpcoming()) binding.emptyHint.text = getText(R.string.free_tests_which_have_not_started_yet_will_appear_here)
            // With an active query the search box stays visible so the query can be changed; with
            // none it is hidden.
            if (viewModel.getSearchQuery().isNotNullOrEmpty()) {
                binding.llCommonSearchView.layoutSearchContainer.show()
                binding.noResultsText.setText(R.string.no_results_found)
            } else {
                binding.llCommonSearchView.layoutSearchContainer.hide()
                binding.noResultsText.setText(R.string.no_tests_found)
            }
            binding.layoutSection.banner.hide()
            binding.llNoResources.show()
        } else {
            binding.llNoResources.hide()
            // data.total comes from the response and may differ from the number of rows loaded so
            // far.
            binding.layoutSection.totalCount.text = getString(R.string.total_x, data.total)
        }
    }

    /**
     * Each option stores a sort value in the view model and reloads from the first page; returning
     * true marks the item handled.
     */
    fun setupSortMenu() {
        sortMenu = PopupMenu(context, binding.layoutSection.sortButton).apply {
            inflate(R.menu.menu_sort)
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.sort_option_recently_added -> {
                        viewModel.setSortOrder(SortType.CREATED_AT.value)
                        refreshList()
                        true
                    }

                    R.id.sort_option_name -> {
                        viewModel.setSortOrder(SortType.NAME.value)
                        refreshList()
                        true
                    }

                    else -> false
                }
            }
        }
    }

    /**
     * When the view model reports both owner and upcoming, the owner load wins.
     */
    override fun loadPage() {
        // Pagination can fire before the view model has been created
        if (::viewModel.isInitialized) {
            when {
                viewModel.isOwner() -> viewModel.loadOwnerTests()
                viewModel.isUpcoming() -> viewModel.loadUpcomingTests()
            }
            setPaginationLoading(true)
        }
    }

    override fun isOwnerView() = viewModel.isOwner()
    override fun isUpcomingTab() = viewModel.isUpcoming()
    override fun getSearchQuery() = viewModel.getSearchQuery()
    /**
     * True when no content has loaded and both the empty title and the empty subtitle have text.
     */
    override fun isContentEmpty() = !viewModel.hasLoadedContent() && viewModel.getPageState().emptyTitle.hasText() && viewModel.getPageState().emptySubtitle.hasText()

    /**
     * The fragment's simple class name is passed as the source, along with the filter flag, and
     * the screen slides in from the right.
     */
    override fun onFolderClick(item: TestFolderListItem) {
        MultilevelFolderDetailsActivity.start(requireActivity(), item.name, item.id, TestFolderListFragment::class.simpleName, null, isFilterVisible)
        requireActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_to_left)
    }

    /**
     * The edit flag tells ImportTestTimelineActivity to open the item for editing; an OK result
     * reloads.
     */
    override fun onEditTestClick(item: TestFolderListItem) {
        val intent = Intent(requireContext(), ImportTestTimelineActivity::class.java)
            .putExtra("param_test_folder_list_item", item)
            .putExtra("param_test_edit_type", true)
        editTestLauncher.launch(intent)
    }

    /**
     * Owners open the preview deeplink. On the upcoming tab, items whose category matches UpComing
     * ignoring case show their start and end times in a dialog, and other items open the stats
     * deeplink. A missing deeplink, or a view that is neither owner nor upcoming, does nothing.
     */
    override fun onTestActionClick(item: TestFolderListItem) {
        when {
            viewModel.isOwner() -> {
                item.testPreview?.deeplink?.let {
                    DeeplinkHelper.openDeeplink(requireContext(), it, null)
                }
            }

            viewModel.isUpcoming() -> {
                if (item.testCategory.equals(TestBaseModel.TestDateType.UpComing.name, ignoreCase = true)) {
                    UpcomingTestDialog(item.epochStartTime, item.epochEndTime).show(
                        childFragmentManager,
                        UpcomingTestDialog::class.simpleName
                    )
                } else item.testStats?.deeplink?.let {
                    DeeplinkHelper.openDeeplink(requireContext(), it, null)
                }
            }
        }
    }

    override fun onTestStatsClick(item: TestFolderListItem) {
        val deeplink = item.testStats?.deeplink
        // The tab type travels with the stats deeplink; a missing deeplink shows a toast instead.
        if (deeplink != null) DeeplinkHelper.openDeeplink(requireContext(), deeplink, viewModel.getTabType().type)
        else showToast(getString(R.string.stats_not_available))
    }

    override fun onShareClick(item: TestFolderListItem) {
        // Items without sharedTestid are ignored; the URL arrives later through shareUrlLiveData.
        item.sharedTestid?.let { viewModel.shareTest(it) }
    }

    override fun onDeleteTestClick(item: TestFolderListItem) {
        showDeleteTestDialog(item)
    }

    private fun showDeleteTestDialog(item: TestFolderListItem) {
        ConfirmDialog(
            requireContext(),
            4,
            R.drawable.ic_delete_dialog,
            getString(R.string.sure_you_want_to_delete_test),
            "",
            getString(R.string.yes_comma_remove),
            object : ConfirmDialog.ConfirmDialogListener {
                override fun onConfirm(param: Int) {
                    // Cancel does nothing; confirm passes item.id to deleteTest as is.
                    viewModel.deleteTest(item.id)
                }

                override fun onCancel(param: Int) {}
            },
            true,
            getString(R.string.cancel_caps),
            true,
            false,
            getString(R.string.test_removed_async_info)
        ).show()
    }

    override fun onDeleteFolderClick(item: TestFolderListItem) {
        showDeleteFolderDialog(item)
    }

    private fun showDeleteFolderDialog(item: TestFolderListItem) {
        ConfirmDialog(
            requireContext(),
            4,
            R.drawable.ic_delete_dialog,
            getString(R.string.delete_folder),
            getString(R.string.sure_to_delete_folder),
            getString(R.string.yes_delete),
            DeleteFolderListener(item, this),
            true,
            getString(R.string.cancel_caps),
            true
        ).show()
    }

    /**
     * As a nested class it can read the fragment's private viewModel; a null id skips the delete.
     */
    private class DeleteFolderListener(
        private val item: TestFolderListItem,
        private val fragment: TestFolderListFragment
    ) : ConfirmDialog.ConfirmDialogListener {
        override fun onConfirm(param: Int) {
            item.id?.let { fragment.viewModel.deleteFolder(it) }
        }

        override fun onCancel(param: Int) {}
    }

    override fun onEditFolderClick(item: TestFolderListItem) {
        // Passes the folder's id, name and parent folder id together with the filter flag, so
        // NewFolderActivity works on this folder.
        newFolderLauncher.launch(
            Intent(requireContext(), NewFolderActivity::class.java)
                .putExtra("PARAM_TYPE", 8)
                .putExtra("PARAM_TEST_FOLDER_ID", item.id)
                .putExtra("PARAM_NAME", item.name)
                .putExtra("PARAM_FILTER_VISIBLE", isFilterVisible)
                .putExtra("PARAM_TEST_PARENT_FOLDER_ID", viewModel.parentFolderId())
        )
    }

    /**
     * Clearing first keeps the pages appended by loadPage from mixing with stale rows, and
     * resetting paging makes loadPage fetch the first page again.
     */
    private fun refreshList() {
        adapter.clear()
        viewModel.resetPagination()
        loadPage()
    }

    private fun openCmsUrl(url: String?) {
        refreshLauncher.launch(
            Intent(activity, CMSWebviewActivity::class.java)
                .putExtra("PARAM_CMS_URL", url)
        )
    }

    @SuppressLint("SetTextI18n")
    override fun showShareSheet(item: TestFolderListItem) {
        val dialog = BottomSheetDialog(requireContext())
        val binding = TestFolderItemBinding.inflate(layoutInflater)

        binding.whatsappButton.setOnClickListener {
            item.whatsappShare?.deeplink?.let { DeeplinkHelper.openDeeplink(requireContext(), it, viewModel.getTabType().type) }
        }

        binding.closeButton.setOnClickListener {
            dialog.dismiss()
        }

        binding.urlText.text = item.testURL

        binding.copyButton.setOnClickListener {
            ViewUtils.copyToClipboard(requireContext(), item.testURL)
            showToast(getString(R.string.copied_to_clipboard))
        }

        binding.nameText.text = item.name

        // A null or empty attempt count, or -1, shows the unlimited label; any other value is
        // shown as a number.
        if (item.noOfAttempts.isNullOrEmpty() || item.noOfAttempts == -1) {
            binding.attemptsText.text = getString(R.string.unlimited)
        } else {
            binding.attemptsText.text = item.noOfAttempts.toString()
        }

        // Both times null or zero show the anytime label. With both present, both are formatted,
        // so a start of 0 with a set end still formats 0. A missing start with a set end shows the
        // anytime label, a dash and the end. A set start with no end shows only the anytime label.
        if (item.epochStartTime.isNullOrZero() && item.epochEndTime.isNullOrZero()) {
            binding.dateText.text = getString(R.string.anytime)
        } else if (item.epochStartTime != null && item.epochEndTime != null) {
            val startTime = DateFormatter.formatDate(item.epochStartTime.toLong())
            val endTime = DateFormatter.formatDate(item.epochEndTime.toLong())
            binding.dateText.text = "$startTime - $endTime"
        } else if (item.epochStartTime == null && item.epochEndTime != null) {
            val endTime = DateFormatter.formatDate(item.epochEndTime.toLong())
            binding.dateText.text = getString(R.string.anytime) + " - " + endTime
        } else if (item.epochStartTime != null && item.epochEndTime == null) {
            binding.dateText.text = getString(R.string.anytime)
        }

        // A null type counts as not a folder through orFalse, so the test icon is used.
        val isFolder = item.type?.equals("folder", ignoreCase = true).orFalse()

        binding.typeIcon.setImageResource(
            if (isFolder) R.drawable.ic_folder_new else R.drawable.ic_test_new
        )

        dialog.setContentView(binding.root)
        dialog.show()
    }
}
