/*
 * Drives a paged list of tests and folders. TestFolderViewModel requests pages from DataManager
 * and publishes each request's LOADING, SUCCESS or ERROR state through LiveData. TestFolderAdapter
 * renders the items with per-row actions. Paging state (offset, total and loading) lives in the
 * view model, and a page is requested only when no request is in flight and offset is below total.
 * Search text pushed into searchSubject is debounced, stored as the query for later pages and
 * echoed on refreshLiveData, while the adapter's footer row calls listener.loadPage() when bound.
 */
package app.freetest.folders

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.ClassplusApplication
import co.classplus.app.R
import co.classplus.app.data.model.freeresources.ResponseData
import co.classplus.app.data.model.freeresources.TestFolderListItem
import co.classplus.app.ui.base.LoadStatus
import co.classplus.app.ui.base.Resource
import co.classplus.app.utils.AppConstants.SortType
import co.classplus.app.utils.AppConstants.UserType
import data.DataManager
import helpers.DateFormatter
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import scheduler.SchedulerProvider

class TestFolderViewModel(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    /**
     * Only the lowercased name, e.g. "owner", is sent as the tab argument of a page request.
     */
    enum class TabType(val type: Int) { OWNER(1), UPCOMING(2) }

    /**
     * Empty-view or error-view texts. Both are null until a page result sets them, and again after
     * resetPagination.
     */
    class PageState(val emptyTitle: String?, val emptySubtitle: String?)

    private val disposables = CompositeDisposable()
    /**
     * Receives raw search text from the UI; it is debounced in init.
     */
    private val search = PublishSubject.create<String>()
    /**
     * Owner-tab pages land here; upcoming-tab pages land in listState.
     */
    private val folderList = MutableLiveData<Resource<ResponseData>>()
    private val listState = MutableLiveData<Resource<ResponseData>>()
    /**
     * Shared by deleteTest and deleteFolder, so observers cannot tell which call finished.
     */
    private val updateState = MutableLiveData<Resource<Any>>()
    private val refresh = MutableLiveData<String>()
    private val moveState = MutableLiveData<Resource<Any>>()
    private val shareUrl = MutableLiveData<Resource<String>>()
    private var folderId = ""
    private var sortOrder = SortType.CREATED_AT.value
    private var query: String? = null
    private var offset = 0
    /**
     * Starts at Int.MAX_VALUE so that hasNextPage is true before the server has reported a total.
     */
    private var total = Int.MAX_VALUE
    /**
     * Set by loadPage and cleared by run when any call it started succeeds or fails.
     */
    private var loading = false
    private var pageState = PageState(null, null)

    init {
        // Only text left unchanged for 500 ms passes, so typing "a" then "ab" within that window
        // emits just "ab". The query is stored on the ui scheduler so that the next loadPage sends
        // it.
        disposables.add(search.debounce(500, TimeUnit.MILLISECONDS).observeOn(schedulerProvider.ui()).subscribe {
            query = it
            refresh.value = it
        })
    }

    fun searchSubject() = search
    fun folderListLiveData() = folderList
    fun listStateLiveData() = listState
    fun updateStateLiveData() = updateState
    fun refreshLiveData() = refresh
    fun moveStateLiveData() = moveState
    fun shareUrlLiveData() = shareUrl

    fun setFolderId(id: String) {
        folderId = id
    }

    fun parentFolderId() = folderId

    fun setSortOrder(order: String) {
        sortOrder = order
    }

    fun getSearchQuery() = query
    /**
     * Role checks: a tutor counts as owner, a student as upcoming and a parent as restricted.
     * getTabType gives OWNER only for tutors and UPCOMING for everyone else.
     */
    fun isOwner() = dataManager.getUserRole() == UserType.TUTOR.value
    fun isUpcoming() = dataManager.getUserRole() == UserType.STUDENT.value
    fun isRestrictedAccount() = dataManager.getUserRole() == UserType.PARENT.value
    fun isAnnouncementsHeaderVisible() = isOwner()
    fun getTabType() = if (isOwner()) TabType.OWNER else TabType.UPCOMING
    fun isLoading() = loading
    fun hasNextPage() = offset < total
    fun hasLoadedContent() = offset > 0
    fun getPageState() = pageState

    /**
     * Must run before reloading with a new query, sort order or folder. Otherwise loadPage
     * continues from the old offset or stops at the old total.
     */
    fun resetPagination() {
        offset = 0
        total = Int.MAX_VALUE
        pageState = PageState(null, null)
    }

    fun loadOwnerTests() = loadPage(TabType.OWNER, folderList)

    fun loadUpcomingTests() = loadPage(TabType.UPCOMING, listState)

    private fun loadPage(tab: TabType, target: MutableLiveData<Resource<ResponseData>>) {
        // Drops the request while one is in flight or once offset has reached total.
        if (loading || !hasNextPage()) return
        loading = true
        // offset and PAGE_SIZE select the slice. For example, a total of 23 gives offsets 0, 10,
        // 20 and 23, after which hasNextPage is false.
        val page = dataManager.getTestFolder(dataManager.getAuthToken(), folderId, tab.name.lowercase(), query, sortOrder, offset, PAGE_SIZE)
        // A response with null data throws inside map and takes the failure path. On success,
        // offset advances by the number of items received, and a missing total becomes 0, which
        // ends paging. An empty first page leaves offset at 0 and sets the no-tests texts.
        run(target, page.map { it.data!! }, {
            offset += it.testFolderList?.size ?: 0
            total = it.total ?: 0
            if (offset == 0) pageState = PageState(text(R.string.no_tests_found), text(R.string.test_header_description))
        }, { pageState = PageState(text(R.string.something_went_wrong), it.message) })
    }

    /**
     * The delete and share calls also go through run, so they post LOADING first and clear the
     * loading flag when they finish.
     */
    fun deleteTest(id: String?) = run(updateState, dataManager.deleteTest(dataManager.getAuthToken(), id))

    fun deleteFolder(id: String) = run(updateState, dataManager.deleteTestFolder(dataManager.getAuthToken(), id))

    fun shareTest(sharedTestId: String) = run(shareUrl, dataManager.getShareUrl(dataManager.getAuthToken(), sharedTestId).map { it.data!! })

    /**
     * Must be called on the main thread, because the LOADING state is posted with
     * LiveData.setValue. The callbacks run before target.value is set, so observers already see
     * the updated offset, total and page state.
     */
    private fun <T : Any> run(target: MutableLiveData<Resource<T>>, call: Single<out T>, success: (T) -> Unit = {}, failure: (Throwable) -> Unit = {}) {
        target.value = Resource(LoadStatus.LOADING)
        disposables.add(call.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({
            loading = false
            success(it)
            target.value = Resource(LoadStatus.SUCCESS, it)
        }, {
            loading = false
            failure(it)
            target.value = Resource(LoadStatus.ERROR)
        }))
    }

    /**
     * Reads strings through the application-wide context, which ClassplusApplication sets in
     * onCreate.
     */
    private fun text(id: Int) = ClassplusApplication.context.getString(id)

    /**
     * Disposes every subscription, including the debounced search.
     */
    override fun onCleared() = disposables.dispose()

    companion object {
        const val PAGE_SIZE = 10
    }
}

/**
 * Shows items from the caller-supplied list, which addItems and clear mutate directly, plus an
 * optional progress footer.
 */
class TestFolderAdapter(
    private val items: ArrayList<TestFolderListItem>,
    private val listener: TestFolderAdapterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface TestFolderAdapterListener {
        fun loadPage()
        fun isOwnerView(): Boolean
        fun isUpcomingTab(): Boolean
        fun getSearchQuery(): String?
        fun isContentEmpty(): Boolean
        fun onFolderClick(item: TestFolderListItem)
        fun onEditTestClick(item: TestFolderListItem)
        fun onTestActionClick(item: TestFolderListItem)
        fun onTestStatsClick(item: TestFolderListItem)
        fun onShareClick(item: TestFolderListItem)
        fun onDeleteTestClick(item: TestFolderListItem)
        fun onDeleteFolderClick(item: TestFolderListItem)
        fun onEditFolderClick(item: TestFolderListItem)
        fun showShareSheet(item: TestFolderListItem)
    }

    fun addItems(list: List<TestFolderListItem>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * A footer row is added only when the list is empty and the listener does not report empty
     * content. So 0 items give 1 row, 5 items give 5 rows, and 0 items with isContentEmpty true
     * give 0 rows.
     */
    override fun getItemCount() = items.size + if (items.isNotEmpty() || listener.isContentEmpty()) 0 else 1

    /**
     * Type 0 is an item row; type 1 is the footer at or past items.size.
     */
    override fun getItemViewType(position: Int) = if (position < items.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        if (viewType == 1) ProgressBar(parent.context)
        else LayoutInflater.from(parent.context).inflate(R.layout.item_test_folder, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding the footer asks the listener to load the next page instead of showing data.
        if (position >= items.size) return listener.loadPage()
        val item = items[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_name).apply {
            text = item.name
            val query = listener.getSearchQuery()
            // The name is bold when it contains the current query, ignoring case; e.g. the query
            // "math" matches "Maths Quiz".
            setTypeface(null, if (!query.isNullOrEmpty() && text.contains(query, true)) Typeface.BOLD else Typeface.NORMAL)
        }
        val actions = view.findViewById<LinearLayout>(R.id.ll_actions)
        // Rows are recycled, so actions added for a previous item are removed first.
        actions.removeAllViews()
        fun action(label: Int, onClick: (TestFolderListItem) -> Unit) = actions.addView(
            TextView(view.context).apply {
                setText(label)
                setPadding(0, 16, 32, 16)
                setTextColor(view.context.getColor(R.color.colorPrimary))
                setOnClickListener { onClick(item) }
            })
        // A null or any other type is treated as a test.
        val isFolder = item.type.equals("folder", ignoreCase = true)
        // Folders show the folder label. Tests on the upcoming tab that have a start time show the
        // formatted date, and all other tests show their category.
        view.findViewById<TextView>(R.id.tv_info).text = when {
            isFolder -> view.context.getString(R.string.folder)
            listener.isUpcomingTab() && item.epochStartTime != null ->
                view.context.getString(R.string.starts_x, DateFormatter.formatDate(item.epochStartTime))
            else -> item.testCategory
        }
        // Tapping the row acts only on folders; tests are opened through their actions.
        view.setOnClickListener { if (isFolder) listener.onFolderClick(item) }
        if (isFolder) {
            if (listener.isOwnerView()) {
                // Folder actions (rename and delete) appear only in owner view, and the return
                // keeps test actions off folder rows.
                action(R.string.rename, listener::onEditFolderClick)
                action(R.string.delete, listener::onDeleteFolderClick)
            }
            return
        }
        action(R.string.open, listener::onTestActionClick)
        action(R.string.stats, listener::onTestStatsClick)
        if (listener.isOwnerView()) {
            // Owners also get four more actions: share opens the share sheet, link calls
            // onShareClick, and edit and delete call their handlers.
            action(R.string.share, listener::showShareSheet)
            action(R.string.link, listener::onShareClick)
            action(R.string.edit, listener::onEditTestClick)
            action(R.string.delete, listener::onDeleteTestClick)
        }
    }
}
