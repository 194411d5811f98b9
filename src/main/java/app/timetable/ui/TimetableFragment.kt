/*
 * Shows a day-by-day timetable: a horizontal strip of days, a searchable event list and a
 * bottom-sheet filter, with all loading handed to the injected presenter. Every path that changes
 * the view (picking a day, typing a search, applying filters, returning from event creation,
 * deleting an event, reaching the list end) ends in fetchEvents. fetchEvents reads the current
 * search text, the applied filter ids and filterMode at call time, so each load carries the whole
 * current state. The day list is built once in onViewReady and read by position through
 * findDateAtIndex, where index 30 is the day used as today.
 */
package app.timetable.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.R
import co.classplus.app.data.model.base.TestBaseModel
import co.classplus.app.data.model.calendarview.VerticalDayModelSelected
import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.data.model.student.TestLinkModel
import co.classplus.app.data.model.timetable.TimetableEvent
import co.classplus.app.ui.common.utils.adapter.VerticalDateListAdapter
import co.classplus.app.ui.custom.ScrollCenterLayoutManager
import co.classplus.app.ui.student.cms.instructions.InstructionsActivity
import co.classplus.app.ui.student.cms.web.CMSWebviewActivity
import co.classplus.app.ui.student.testdetails.givetest.WebTestActivity
import co.classplus.app.ui.tutor.home.timetable.create.CreateEventActivity
import co.classplus.app.utils.AppConstants
import co.classplus.app.utils.DateUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import base.BaseFragment
import databinding.DialogFilterBinding
import databinding.FragmentTimetableBinding
import dialogs.ConfirmDialogFragment
import listeners.ConfirmDialogCallback
import helpers.DatePickerHelper
import helpers.DeeplinkHelper
import helpers.ViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Timetable tab with event filters, search and date selection.
 */

class TimetableFragment : BaseFragment(), TimetableView {

    /**
     * Filled by activityComponent.inject in injectDependencies, which runs in onCreateView before
     * any method here touches the presenter.
     */
    @Inject
    lateinit var presenter: TimetablePresenter<TimetableView>

    lateinit var binding: FragmentTimetableBinding
    /**
     * Built in onViewReady before setupDateList hands the same list to the date adapter;
     * findDateAtIndex and scrollToToday read it by position.
     */
    private var dates: ArrayList<VerticalDayModelSelected>? = null
    private var dateAdapter: VerticalDateListAdapter? = null
    private lateinit var adapter: EventListAdapter
    private var listener: OnFragmentInteractionListener? = null
    private var helpVideo: HelpVideoData? = null
    /**
     * Receives every search text change; setupSearch debounces it into a single reload.
     */
    private val searchSubject = PublishSubject.create<String>()
    /**
     * Emptied in onDestroyView and disposed for good in onDestroy.
     */
    private val disposables = CompositeDisposable()
    /**
     * Filter ids last applied from the dialog: 1 for classes, 2 and 3 for the other two
     * checkboxes. Only onFilterApply changes it.
     */
    private val localFilters = HashSet<Int>()
    private var filterMode = 0 // 1 when "my classes" is checked, else 0
    /**
     * Only ever emptied here, by clearViewCache.
     */
    private val viewCache = LinkedHashMap<Int, View>()

    interface OnFragmentInteractionListener

    companion object Factory {
        /**
         * The flag goes into the arguments bundle and onAttach copies it into performAPIWork,
         * which decides whether onViewReady loads events at once.
         */
        fun newInstanceWithWork(toPerformAPIWork: Boolean): TimetableFragment {
            return TimetableFragment().apply { arguments = getArgs(toPerformAPIWork) }
        }

        /**
         * The empty bundle makes onAttach read the flag's default of false.
         */
        fun newInstance(): TimetableFragment {
            return TimetableFragment().apply { arguments = getDefaultArgs() }
        }

        private fun getArgs(toPerformAPIWork: Boolean): Bundle {
            return Bundle().apply { putBoolean("TO_PERFORM_API_WORK", toPerformAPIWork) }
        }

        private fun getDefaultArgs(): Bundle {
            return Bundle()
        }
    }

    /**
     * Injection happens here, after inflation, so the presenter is attached before onViewReady
     * uses it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentTimetableBinding.inflate(inflater, container, false)
        injectDependencies()
        return binding.root
    }

    /**
     * Order matters: dates must exist before the label, the date adapter and scrollToToday read
     * them.
     */
    override fun onViewReady(view: View) {
        dates = ViewUtils.buildDayList(Calendar.getInstance(), 30)
        binding.tvDate.text = presenter.formatDateLabel(findDateAtIndex(30))
        binding.ivDateArrow.setImageDrawable(ViewUtils.getDrawable(R.drawable.ic_chevron_down_black, requireContext()))
        binding.ivFilter.setImageDrawable(ViewUtils.getDrawable(R.drawable.ic_filter_outline, requireContext()))
        setupSearch()
        setupDateList()
        setupEventList()
        setupHelpVideo()
        setupClickListeners()
        // The first load runs only when the API-work flag was set or the fragment is visible and
        // attached; otherwise no events load until some later call reaches fetchEvents.
        if (performAPIWork || (isVisible && !isFragmentDetached)) {
            scrollToToday()
        }
    }

    fun setupEventList() {
        binding.rvEvents.setHasFixedSize(true)
        binding.rvEvents
            .layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        adapter = EventListAdapter(requireContext(), presenter, ArrayList())
        adapter.setActionListener(object : EventListAdapter.EventActionListener {
            // Editing is gated a second time on canManageEvents, so the sheet's edit option opens
            // nothing for users without that right.
            fun onEditClick(event: TimetableEvent) {
                if (presenter.canManageEvents()) {
                    openEditEvent(event)
                }
            }

            override fun onDeeplinkClick(event: TimetableEvent) {
                event.deeplinkModel?.let { DeeplinkHelper.openDeeplink(requireContext(), it, null) }
            }

            // Builds a fresh two-option bottom sheet per tap; each option dismisses the sheet
            // after handing the event on.
            override fun onMoreClick(event: TimetableEvent) {
                val bottomSheet = BottomSheetDialog(requireContext())
                val view = layoutInflater.inflate(R.layout.layout_bottomsheet_2_option_new, null)
                view.findViewById<LinearLayout>(R.id.ll_header).visibility = View.GONE
                val tvEdit = view.findViewById<TextView>(R.id.tv_option_1)
                val tvDelete = view.findViewById<TextView>(R.id.tv_option_2)
                val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)

                tvEdit.setText(R.string.label_edit_details)
                tvDelete.setText(R.string.label_delete_event)

                tvEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_pencil_grey, 0, 0, 0)
                tvDelete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cross_round, 0, 0, 0)

                tvEdit.visibility = View.VISIBLE
                tvDelete.visibility = View.VISIBLE

                tvEdit.setOnClickListener {
                    onEditClick(event)
                    bottomSheet.dismiss()
                }
                tvDelete.setOnClickListener {
                    showDeleteConfirm(event)
                    bottomSheet.dismiss()
                }
                tvCancel.setOnClickListener { bottomSheet.dismiss() }

                bottomSheet.setContentView(view)
                bottomSheet.show()
            }
        })
        binding.rvEvents.adapter = adapter
        
        binding.rvEvents.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast yields null only when no layout manager is set, and then the check is
                // skipped.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager? ?: return
                val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                val adapter = recyclerView.adapter ?: return
                // Loads the next page when the last row shows. For example, with 20 rows and
                // position 19 visible, 19 + 1 equals 20, so a load starts unless one is running or
                // the presenter reports no more pages.
                if (lastVisiblePosition + 1 == adapter.itemCount && !presenter.isLoading() && presenter.hasMorePages()) {
                    // Passes false as the second argument, unlike the fresh loads elsewhere, which
                    // pass true.
                    fetchEvents(dateAdapter?.let { findDateAtIndex(it.selectedPosition) }, false)
                }
            }
        })
    }

    fun setupHelpVideo() {
        // With no videos, the method returns before any visibility or click listener is set, so
        // the help layout keeps its inflated state.
        val videos = presenter.helpVideos() ?: return
        // Takes the first non-null video whose type matches the add-event type; when none matches,
        // helpVideo keeps its earlier value.
        videos.firstOrNull { it != null && it.type == AppConstants.VideoType.ADD_TIMETABLE_EVENT.value }
            ?.let { helpVideo = it }
        helpVideo?.let {
            // The help button is shown only when a matching video exists and the user can manage
            // events.
            if (presenter.canManageEvents()) {
                binding.layoutHelpVideo.root.visibility = View.VISIBLE
                binding.layoutHelpVideo.tvHelpText.text = it.buttonText
            } else {
                binding.layoutHelpVideo.root.visibility = View.GONE
            }
        } ?: run {
            binding.layoutHelpVideo.root.visibility = View.GONE
        }
        binding.layoutHelpVideo.root.setOnClickListener { onHelpClicked(it) }
    }

    private fun onHelpClicked(view: View) {
        helpVideo?.let { DeeplinkHelper.openHelpVideo(requireContext(), it) }
    }

    fun setupSearch() {
        binding.searchView.findViewById<View>(R.id.search_plate)
            .setBackgroundColor(resources.getColor(com.otpless.R.color.white))
        // Text changes less than 750 ms apart collapse into one emission. Results are observed on
        // the main thread because the handler reads and updates views.
        searchSubject.debounce(750L, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onSearchText(it) },
                { onSearchError(it) }
            ).let { disposables.add(it) }
        // Closing the search brings the title row back, undoing onSearchClicked.
        binding.searchView.setOnCloseListener { onSearchClose() }
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves submit handling to SearchView; reloads come only from
                // text changes.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                searchSubject.onNext(newText)
                return true
            }
        })
    }

    private fun onSearchText(searchText: String) {
        // Ignores the emitted text: fetchEvents reads the query from the SearchView itself, which
        // already holds the latest text.
        fetchEvents(selectedDateString(), true)
    }

    private fun onSearchError(error: Throwable) {
        error.printStackTrace()
    }

    private fun onSearchClose(): Boolean {
        binding.layoutTitle.visibility = View.VISIBLE
        return false
    }

    fun setupClickListeners() {
        binding.ivSearch.setOnClickListener { onSearchIconClick(it) }
        binding.tvFilter.setOnClickListener { onFilterTextClick(it) }
        binding.layoutFilter.setOnClickListener { onFilterLayoutClick(it) }
        binding.tvDate.setOnClickListener { onDateTextClick(it) }
        binding.layoutDateSelector.setOnClickListener { onDateSelectorClick(it) }
    }

    fun setupDateList() {
        binding.rvDates.setHasFixedSize(true)
        binding.rvDates
            .layoutManager =
            ScrollCenterLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        dateAdapter = VerticalDateListAdapter(activity, dates)
        // Position 30 is selected and scrolled to at start, matching the label set in onViewReady.
        dateAdapter?.selectedPosition = 30
        dateAdapter?.setOnItemClickListener { position -> onDateItemSelected(position) }
        binding.rvDates.adapter = dateAdapter
        binding.rvDates.scrollToPosition(30)
    }

    private fun onDateItemSelected(position: Int) {
        // Updates the label and scroll, then reloads for the tapped day with the current search
        // and filters.
        binding.tvDate.text = presenter.formatDateLabel(findDateAtIndex(position))
        binding.rvDates.smoothScrollToPosition(position)
        fetchEvents(findDateAtIndex(position), true)
    }

    private fun onSearchIconClick(view: View) {
        onSearchClicked()
    }

    private fun onFilterTextClick(view: View) {
        onFilterClicked()
    }

    private fun onFilterLayoutClick(view: View) {
        onFilterClicked()
    }

    private fun onDateTextClick(view: View) {
        showDatePicker()
    }

    private fun onDateSelectorClick(view: View) {
        showDatePicker()
    }

    /**
     * Reloads the day at index 30 and re-enables paging. The list must have at least 31 entries,
     * since only emptiness is checked.
     */
    override fun scrollToToday() {
        if (dates != null && dates!!.size > 0) {
            val today = dates!![30].date
            fetchEvents(today, true)
            setLoadMoreEnabled(true)
        }
    }

    override fun hideProgress() {
        binding.layoutProgress.progressBar.visibility = View.GONE
    }

    /**
     * The adapter keeps the date and flag with the events; the empty-state layout follows its
     * resulting item count.
     */
    override fun showEvents(events: ArrayList<TimetableEvent>, selectedDate: String?, isToday: Boolean?) {
        adapter.updateEvents(selectedDate, isToday, events)
        if (adapter.itemCount < 1) {
            binding.layoutNoEvents.visibility = View.VISIBLE
        } else {
            binding.layoutNoEvents.visibility = View.GONE
        }
    }

    override fun openTest(testLink: TestLinkModel.TestLink?, testBaseModel: TestBaseModel?) {
        // Three routes: a PRO_PROFS test opens WebTestActivity for a result; a link with isNative
        // set to anything but YES opens the CMS web view; every other case, including a null link
        // or null isNative, opens InstructionsActivity, whose extras may then be null.
        if (testLink != null && testLink.onlineTestType == AppConstants.TestType.PRO_PROFS.value) {
            startActivityForResult(
                Intent(activity, WebTestActivity::class.java)
                    .putExtra("PARAM_TEST", testBaseModel)
                    .putExtra("PARAM_URL", testLink.url),
                1324
            )
        } else if (testLink?.isNative != null && testLink.isNative != AppConstants.Answer.YES.value) {
            startActivity(
                Intent(activity, CMSWebviewActivity::class.java)
                    .putExtra("PARAM_CMS_URL", testLink.url)
            )
        } else {
            startActivity(
                Intent(activity, InstructionsActivity::class.java)
                    .putExtra("PARAM_TEST_ID", testLink?.testId)
                    .putExtra("PARAM_CMS_ACT", testLink?.cmsAccessToken)
            )
        }
    }

    override fun showProgress() {
        binding.layoutProgress.progressBar.visibility = View.VISIBLE
    }

    /**
     * After a delete, shows a message and reloads the selected day so the removed event leaves the
     * list.
     */
    override fun onEventDeleted() {
        showMessage(getString(R.string.label_event_delete_success))
        fetchEvents(selectedDateString(), true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the listener interface; any other host makes attachment
        // fail with a RuntimeException.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
        if (arguments != null) {
            // A missing key reads as false, so newInstance gives a fragment that skips the first
            // load.
            performAPIWork = arguments!!.getBoolean("TO_PERFORM_API_WORK", false)
        }
    }

    override fun onDestroy() {
        // The presenter is detached before the subscriptions are disposed.
        presenter.detachView()
        disposables.dispose()
        super.onDestroy()
    }

    fun onSearchClicked() {
        // Acts only while the search is collapsed; the title row is hidden while the search field
        // is expanded.
        if (binding.searchView.isIconified) {
            binding.layoutTitle.visibility = View.GONE
            binding.searchView.isIconified = false
        }
    }

    fun onFilterClicked() {
        val bottomSheet = BottomSheetDialog(requireContext())
        // A new dialog binding is inflated per opening, so listeners set below apply to this sheet
        // only.
        val vb = DialogFilterBinding.inflate(layoutInflater)

        if (presenter.canManageEvents()) {
            vb.layoutClassesSection.visibility = View.VISIBLE
        } else {
            vb.layoutClassesSection.visibility = View.GONE
        }
        // Edits go to this copy; localFilters changes only when Apply is pressed, so closing the
        // sheet discards edits.
        val tempFilters = HashSet<Int>()
        tempFilters.addAll(localFilters)
        if (tempFilters.contains(1)) {
            // The checkboxes are set before their listeners are attached, so this does not fire
            // the toggle handlers; the radio enablement is therefore set by hand below.
            vb.cbClasses.isChecked = true
            // filterMode 0 restores the all-classes choice; otherwise the radio group keeps its
            // inflated checked state.
            if (filterMode == 0) vb.rgClassesScope.check(R.id.rb_all_classes)
        }
        if (tempFilters.contains(2)) {
            vb.cbFilterTwo.isChecked = true
        }
        if (tempFilters.contains(3)) {
            vb.cbFilterThree.isChecked = true
        }
        // Tapping a whole row clicks its checkbox, which fires the checked-change listener and
        // updates tempFilters.
        vb.layoutClasses.setOnClickListener { onClassesClicked(vb, it) }
        vb.layoutFilterTwo.setOnClickListener { onFilterTwoClicked(vb, it) }
        vb.layoutFilterThree.setOnClickListener { onFilterThreeClicked(vb, it) }
        vb.cbClasses.setOnCheckedChangeListener { buttonView, isChecked ->
            onClassesToggled(tempFilters, vb, buttonView, isChecked)
        }
        
        // The classes scope radio buttons are usable only while the classes filter is on;
        // onClassesToggled keeps this in step later.
        if (tempFilters.contains(1)) {
            vb.rgClassesScope.getChildAt(0).isEnabled = true
            vb.rgClassesScope.getChildAt(1).isEnabled = true
        } else {
            vb.rgClassesScope.getChildAt(0).isEnabled = false
            vb.rgClassesScope.getChildAt(1).isEnabled = false
        }
        
        vb.cbFilterTwo.setOnCheckedChangeListener { buttonView, isChecked ->
            onFilterTwoToggled(tempFilters, buttonView, isChecked)
        }
        vb.cbFilterThree.setOnCheckedChangeListener { buttonView, isChecked ->
            onFilterThreeToggled(tempFilters, buttonView, isChecked)
        }
        vb.tvReset.setOnClickListener { onFilterReset(vb, tempFilters, it) }
        vb.ivClose.setOnClickListener { onFilterDismiss(bottomSheet, it) }
        vb.btnApply.setOnClickListener { onFilterApply(vb, tempFilters, bottomSheet, it) }
        bottomSheet.setContentView(vb.root)
        bottomSheet.show()
    }

    private fun onClassesClicked(vb: DialogFilterBinding, view: View) {
        vb.cbClasses.performClick()
    }

    private fun onFilterTwoClicked(vb: DialogFilterBinding, view: View) {
        vb.cbFilterTwo.performClick()
    }

    private fun onFilterThreeClicked(vb: DialogFilterBinding, view: View) {
        vb.cbFilterThree.performClick()
    }

    /**
     * Unchecking classes resets the scope to my classes and locks both radio buttons, so the scope
     * can only change while the classes filter is on.
     */
    private fun onClassesToggled(tempFilters: HashSet<Int>, vb: DialogFilterBinding, buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            tempFilters.add(1)
            vb.rgClassesScope.getChildAt(0).isEnabled = true
            vb.rgClassesScope.getChildAt(1).isEnabled = true
        } else {
            tempFilters.remove(1)
            vb.rgClassesScope.check(R.id.rb_my_classes)
            vb.rgClassesScope.getChildAt(0).isEnabled = false
            vb.rgClassesScope.getChildAt(1).isEnabled = false
        }
    }

    private fun onFilterTwoToggled(tempFilters: HashSet<Int>, buttonView: CompoundButton, isChecked: Boolean) {
        // A set makes repeated adds harmless, and removing an absent id does nothing.
        if (isChecked) tempFilters.add(2) else tempFilters.remove(2)
    }

    private fun onFilterThreeToggled(tempFilters: HashSet<Int>, buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) tempFilters.add(3) else tempFilters.remove(3)
    }

    /**
     * Unchecking each box fires its listener, which also removes its id and disables the radios;
     * the final clear empties the set either way. Nothing reaches localFilters until Apply.
     */
    private fun onFilterReset(vb: DialogFilterBinding, tempFilters: HashSet<Int>, view: View) {
        vb.cbClasses.isChecked = false
        vb.cbFilterThree.isChecked = false
        vb.cbFilterTwo.isChecked = false
        vb.rgClassesScope.check(R.id.rb_my_classes)
        tempFilters.clear()
    }

    private fun onFilterDismiss(bottomSheet: BottomSheetDialog, view: View) {
        bottomSheet.dismiss()
    }

    private fun onFilterApply(
        vb: DialogFilterBinding,
        tempFilters: HashSet<Int>,
        bottomSheet: BottomSheetDialog,
        view: View
    ) {
        // Replaces the applied ids with the edited copy.
        localFilters.clear()
        localFilters.addAll(tempFilters)
        // Read from the radio group whether or not the classes filter is on. For example, after
        // unchecking classes the group is forced to my classes, so filterMode becomes 1.
        filterMode = if (vb.rgClassesScope.checkedRadioButtonId == R.id.rb_my_classes) 1 else 0
        // The outline icon means no filters; the coloured icon means at least one id is applied.
        if (tempFilters.isEmpty()) {
            binding.ivFilter
                .setImageDrawable(ViewUtils.getDrawable(R.drawable.ic_filter_outline, requireContext()))
        } else {
            binding.ivFilter.setImageDrawable(
                ViewUtils.getDrawable(
                    R.drawable.ic_filter_color_primary_14dp,
                    requireContext()
                )
            )
        }
        // Reloads the selected day with the new filters before closing the sheet.
        fetchEvents(selectedDateString(), true)
        bottomSheet.dismiss()
    }

    fun openCreateEvent() {
        val intent = Intent(activity, CreateEventActivity::class.java)
            .putExtra("PARAM_IS_UPDATING", false)
        // The result for this request code is caught in onActivityResult, which reloads on
        // success.
        startActivityForResult(intent, 9132)
    }

    private fun openEditEvent(event: TimetableEvent) {
        val intent = Intent(activity, CreateEventActivity::class.java)
            .putExtra("PARAM_IS_UPDATING", true)
            .putExtra("PARAM_EVENT_ID", event.id)
            .putExtra("PARAM_EVENT_NAME", event.name)
            .putExtra("PARAM_EVENT_DATE", adapter.selectedDate)
            .putExtra("PARAM_EVENT_TIME", event.startTime)
            .putExtra("PARAM_BATCH_NAME", event.batchName)
        startActivityForResult(intent, 9132)
    }

    private fun showDeleteConfirm(event: TimetableEvent) {
        val dialog = ConfirmDialogFragment.newInstance(
            getString(R.string.cancel),
            getString(R.string.delete),
            getString(R.string.label_delete_event),
            getString(R.string.label_confirmation_delete_event_timetable)
        )
        dialog.setCallback(object : ConfirmDialogCallback {
            // Only a confirmed delete reaches the presenter; the list refresh follows in
            // onEventDeleted.
            override fun onConfirm() {
                dialog.dismiss()
                presenter.deleteEvent(event.id)
            }

            override fun onCancel() {
                dialog.dismiss()
            }
        })
        // Shown only while an activity is attached.
        activity?.let { dialog.show(it.supportFragmentManager, ConfirmDialogFragment.TAG) }
    }

    fun showDatePicker() {
        // The picker range runs from 30 days back to 30 days ahead, matching the day strip, so
        // onDateSelected finds a position for the chosen date.
        val minCalendar = DateUtils.getCalendarFromToday(30, false)
        val maxCalendar = DateUtils.getCalendarFromToday(30, true)
        // Opens on the day currently selected in the strip, parsed as yyyy-MM-dd.
        val initial = DateUtils.getCalendarFromDateString(selectedDateString(), "yyyy-MM-dd")
        val dialog = DatePickerHelper.newInstance(minCalendar, maxCalendar, initial.timeInMillis)
        dialog.addOnPositiveButtonClickListener { utcInMillis -> onDateSelected(utcInMillis) }
        dialog.show(childFragmentManager, "MP")
    }

    /**
     * The date picker reports its choice in UTC milliseconds; a date missing from the day list
     * gives a negative or null index and is ignored.
     */
    private fun onDateSelected(utcInMillis: Long) {
        // Formats the chosen day in the same pattern that the adapter's lookup is given.
        val date = DateUtils.getDateFromMillis(utcInMillis, "yyyy-MM-dd")
        val index = dateAdapter?.findPosition(date)
        if (index != null && index >= 0) {
            binding.tvDate.text = presenter.formatDateLabel(findDateAtIndex(index))
            binding.rvDates.smoothScrollToPosition(index)
            // selectedDateString reads the adapter's selectedPosition for later reloads, so the
            // strip's selection is moved here along with the label and scroll.
            dateAdapter?.selectPosition(index)
            fetchEvents(findDateAtIndex(index), true)
        }
    }

    /**
     * When the presenter asks for filtering, loading also needs access; otherwise it always loads.
     * The live search text, the applied ids and filterMode go with every request.
     */
    private fun fetchEvents(selectedDate: String?, isToday: Boolean) {
        if (presenter.shouldFilter()) {
            if (presenter.hasAccess()) {
                presenter.loadEvents(selectedDate, binding.searchView.query.toString(), localFilters, filterMode, isToday)
            }
        } else {
            presenter.loadEvents(selectedDate, binding.searchView.query.toString(), localFilters, filterMode, isToday)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful return from the create or edit screen reloads; the test request code
        // is not handled here.
        if (requestCode == 9132 && resultCode == Activity.RESULT_OK) {
            fetchEvents(selectedDateString(), true)
        }
    }

    fun injectDependencies() {
        activityComponent.inject(this)
        presenter.attachView(this)
    }

    fun onPlaceholder() {
    }

    /**
     * Called from onDestroyView so cached views do not outlive the view hierarchy.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear, unlike the dispose in onDestroy, leaves the container usable, so a recreated view
        // can add a new search subscription.
        disposables.clear()
        clearViewCache()
    }

    private fun findDateAtIndex(i: Int): String? {
        // Returns null while the list is missing; an index outside the list throws from get.
        return if (dates == null) null else dates!!.get(i)?.date
    }

    private fun selectedDateString(): String? {
        // Null until setupDateList creates the adapter; afterwards the date at the adapter's
        // selected position.
        return if (dateAdapter == null) null else findDateAtIndex(dateAdapter!!.selectedPosition)
    }
}
