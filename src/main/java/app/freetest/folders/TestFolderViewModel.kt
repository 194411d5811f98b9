package app.freetest.folders

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.classplus.app.ClassplusApplication
import co.classplus.app.R
import co.classplus.app.data.model.freeresources.ResponseData
import co.classplus.app.ui.base.LoadStatus
import co.classplus.app.ui.base.Resource
import co.classplus.app.utils.AppConstants.SortType
import co.classplus.app.utils.AppConstants.UserType
import data.DataManager
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import scheduler.SchedulerProvider
import java.util.concurrent.TimeUnit

/** One folder's tests, page by page: a tutor's own, or a student's upcoming ones. */
class TestFolderViewModel(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    enum class TabType(val type: Int) { OWNER(1), UPCOMING(2) }

    class PageState(val emptyTitle: String?, val emptySubtitle: String?)

    private val disposables = CompositeDisposable()
    private val search = PublishSubject.create<String>()
    private val folderList = MutableLiveData<Resource<ResponseData>>()
    private val listState = MutableLiveData<Resource<ResponseData>>()
    private val updateState = MutableLiveData<Resource<Any>>()
    private val refresh = MutableLiveData<String>()
    private val moveState = MutableLiveData<Resource<Any>>()
    private val shareUrl = MutableLiveData<Resource<String>>()
    private var folderId = ""
    private var sortOrder = SortType.CREATED_AT.value
    private var query: String? = null
    private var offset = 0
    private var total = Int.MAX_VALUE
    private var loading = false
    private var pageState = PageState(null, null)

    init {
        disposables.add(search.debounce(500, TimeUnit.MILLISECONDS).observeOn(schedulerProvider.ui()).subscribe {
            query = it
            refresh.value = it
        })
    }

    fun searchSubject() = search
    fun folderListLiveData(): LiveData<Resource<ResponseData>> = folderList
    fun listStateLiveData(): LiveData<Resource<ResponseData>> = listState
    fun updateStateLiveData(): LiveData<Resource<Any>> = updateState
    fun refreshLiveData(): LiveData<String> = refresh
    fun moveStateLiveData(): LiveData<Resource<Any>> = moveState
    fun shareUrlLiveData(): LiveData<Resource<String>> = shareUrl

    fun setFolderId(id: String) {
        folderId = id
    }

    fun parentFolderId() = folderId

    fun setSortOrder(order: String) {
        sortOrder = order
    }

    fun getSearchQuery() = query
    fun isOwner() = dataManager.getUserRole() == UserType.TUTOR.value
    fun isUpcoming() = dataManager.getUserRole() == UserType.STUDENT.value
    fun isRestrictedAccount() = dataManager.getUserRole() == UserType.PARENT.value
    fun isAnnouncementsHeaderVisible() = isOwner()
    fun getTabType() = if (isOwner()) TabType.OWNER else TabType.UPCOMING
    fun isLoading() = loading
    fun hasNextPage() = offset < total
    fun hasLoadedContent() = offset > 0
    fun getPageState() = pageState

    fun resetPagination() {
        offset = 0
        total = Int.MAX_VALUE
        pageState = PageState(null, null)
    }

    fun loadOwnerTests() = loadPage(TabType.OWNER, folderList)

    fun loadUpcomingTests() = loadPage(TabType.UPCOMING, listState)

    /** An empty first page or a failure sets the page state, which ends the list's loading row. */
    private fun loadPage(tab: TabType, target: MutableLiveData<Resource<ResponseData>>) {
        if (loading || !hasNextPage()) return
        loading = true
        val page = dataManager.getTestFolder(dataManager.getAuthToken(), folderId, tab.name.lowercase(), query, sortOrder, offset, PAGE_SIZE)
        run(target, page.map { it.data!! }, {
            offset += it.testFolderList?.size ?: 0
            total = it.total ?: 0
            if (offset == 0) pageState = PageState(text(R.string.no_tests_found), text(R.string.test_header_description))
        }, { pageState = PageState(text(R.string.something_went_wrong), it.message) })
    }

    fun deleteTest(id: String?) = run(updateState, dataManager.deleteTest(dataManager.getAuthToken(), id))

    fun deleteFolder(id: String) = run(updateState, dataManager.deleteTestFolder(dataManager.getAuthToken(), id))

    fun shareTest(sharedTestId: String) = run(shareUrl, dataManager.getShareUrl(dataManager.getAuthToken(), sharedTestId).map { it.data!! })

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

    private fun text(id: Int) = ClassplusApplication.context.getString(id)

    override fun onCleared() = disposables.dispose()

    companion object {
        const val PAGE_SIZE = 10
    }
}
