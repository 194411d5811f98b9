/*
 * Loads timetable events page by page, deletes events and fetches test links for a TimetableView,
 * and lists the events with EventListAdapter. Every request goes through run, which shows progress
 * and subscribes on the io scheduler. On the ui scheduler it hides progress and either delivers
 * the result or shows an error with a retry, but only while a view is attached. Paging state is
 * kept in loaded and total: a today request restarts from offset 0 and the adapter replaces its
 * list, while other requests append.
 */
package app.timetable.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.R
import co.classplus.app.data.model.base.TestBaseModel
import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.data.model.student.TestLinkModel
import co.classplus.app.data.model.timetable.TimetableEvent
import co.classplus.app.ui.base.BasePresenter
import co.classplus.app.utils.AppConstants.UserType
import data.DataManager
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import mvp.MvpView
import scheduler.SchedulerProvider

interface TimetableView : MvpView {
    fun scrollToToday()
    fun showProgress()
    fun hideProgress()
    fun showEvents(events: ArrayList<TimetableEvent>, selectedDate: String?, isToday: Boolean?)
    fun openTest(testLink: TestLinkModel.TestLink?, testBaseModel: TestBaseModel?)
    fun onEventDeleted()
    fun isLoadMoreEnabled(): Boolean
}

interface TimetablePresenter<V : TimetableView> {
    fun attachView(view: V)
    fun detachView()
    fun formatDateLabel(date: String?): String
    fun canManageEvents(): Boolean
    fun isLoading(): Boolean
    fun hasMorePages(): Boolean
    fun helpVideos(): ArrayList<HelpVideoData>?
    fun shouldFilter(): Boolean
    fun hasAccess(): Boolean
    fun loadEvents(date: String?, search: String, filters: Set<Int>, mode: Int, isToday: Boolean)
    fun deleteEvent(id: String?)
    fun openTestEvent(event: TimetableEvent)
}

class TimetablePresenterImpl<V : TimetableView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), TimetablePresenter<V> {
    /**
     * True from loadEvents until its request succeeds, fails or is disposed; doFinally in run
     * resets it.
     */
    private var loading = false
    private var loaded = 0
    private var total = 0

    override fun attachView(view: V) = onAttach(view)
    override fun detachView() = onDetach()
    /**
     * Converts a yyyy-MM-dd string to the "EEE, dd MMM yyyy" pattern in the US locale. A null
     * input gives an empty string, and text that does not parse throws ParseException.
     */
    override fun formatDateLabel(date: String?) = date?.let {
        SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(it)!!)
    }.orEmpty()

    override fun canManageEvents() = MANAGE_EVENTS in dataManager.getPermissions()
    override fun isLoading() = loading
    /**
     * Needs an attached view with load-more enabled and fewer events loaded than total, e.g. 10
     * loaded of 25.
     */
    override fun hasMorePages() = isViewAttached() && getMvpView().isLoadMoreEnabled() && loaded < total
    override fun helpVideos() = dataManager.getHelpVideos()
    /**
     * Only parent accounts filter.
     */
    override fun shouldFilter() = dataManager.getUserRole() == UserType.PARENT.value
    override fun hasAccess() = VIEW_TIMETABLE in dataManager.getPermissions()

    override fun loadEvents(date: String?, search: String, filters: Set<Int>, mode: Int, isToday: Boolean) {
        loading = true
        // A today request always starts at 0; other requests continue after the events already
        // loaded.
        val offset = if (isToday) 0 else loaded
        // Filters are sorted and comma-joined, so {3, 1, 2} is sent as "1,2,3".
        run(dataManager.getEvents(dataManager.getAuthToken(), date, search, filters.sorted().joinToString(","), mode, offset, PAGE_SIZE)) {
            val events = it.data?.events ?: arrayListOf()
            // For example, offset 10 with 7 events gives loaded 17. A missing total becomes 0,
            // which ends paging.
            loaded = offset + events.size
            total = it.data?.total ?: 0
            getMvpView().showEvents(events, date, isToday)
        }
    }

    override fun deleteEvent(id: String?) = run(dataManager.deleteEvent(dataManager.getAuthToken(), id)) { getMvpView().onEventDeleted() }

    override fun openTestEvent(event: TimetableEvent) = run(dataManager.getTestLink(dataManager.getAuthToken(), event.testId)) {
        getMvpView().openTest(it.data, TestBaseModel(event.testId, event.name))
    }

    /**
     * getMvpView throws when no view is attached, so a view must be attached when run is called.
     * Results that arrive after detach are dropped, and onDetach also clears the pending
     * subscriptions.
     */
    private fun <T : Any> run(call: Single<T>, onSuccess: (T) -> Unit) {
        getMvpView().showProgress()
        getCompositeDisposable().add(call.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .doFinally { loading = false }
            .subscribe({
                if (isViewAttached()) {
                    getMvpView().hideProgress()
                    onSuccess(it)
                }
            }, {
                if (isViewAttached()) {
                    getMvpView().hideProgress()
                    // Retry resubscribes to the same Single with the same success handler.
                    getMvpView().showError(it.message) { run(call, onSuccess) }
                }
            }))
    }

    companion object {
        /**
         * Permission names checked against DataManager.getPermissions; MainActivity also reads
         * MANAGE_EVENTS.
         */
        const val MANAGE_EVENTS = "manage_events"
        const val VIEW_TIMETABLE = "view_timetable"
        private const val PAGE_SIZE = 10
    }
}

class EventListAdapter(
    private val context: Context,
    private val presenter: TimetablePresenter<TimetableView>,
    private val items: ArrayList<TimetableEvent>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Optional; with no listener, deeplink and more clicks do nothing.
     */
    private var listener: EventActionListener? = null
    var selectedDate: String? = null
        private set

    interface EventActionListener {
        fun onDeeplinkClick(event: TimetableEvent)
        fun onMoreClick(event: TimetableEvent)
    }

    fun setActionListener(listener: EventActionListener) {
        this.listener = listener
    }

    /**
     * A null or true isToday replaces the list, and only false appends, which matches the
     * appending pages of loadEvents.
     */
    fun updateEvents(date: String?, isToday: Boolean?, events: ArrayList<TimetableEvent>) {
        selectedDate = date
        if (isToday != false) items.clear()
        items.addAll(events)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_event, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val event = items[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_event_name).text = event.name
        // Joins the non-null start time and batch name with " · ". If the start time is missing,
        // only the batch name is shown.
        view.findViewById<TextView>(R.id.tv_event_info).text = listOfNotNull(event.startTime, event.batchName).joinToString(" · ")
        view.setOnClickListener {
            // Events with a test id open the test through the presenter; all others go to the
            // deeplink listener.
            if (event.testId != null) presenter.openTestEvent(event) else listener?.onDeeplinkClick(event)
        }
        view.findViewById<View>(R.id.tv_more).apply {
            // The more button is shown only to users who are allowed to manage events.
            visibility = if (presenter.canManageEvents()) View.VISIBLE else View.GONE
            setOnClickListener { listener?.onMoreClick(event) }
        }
    }
}
