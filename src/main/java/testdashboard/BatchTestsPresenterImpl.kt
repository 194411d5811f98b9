/*
 * Implements the batch tests presenter with two RxJava loads, each fetched on the io scheduler and
 * delivered on the ui scheduler between showLoading and hideLoading on the view. Each subscription
 * is added to the shared CompositeDisposable and drops its result when no view is attached.
 * Retrofit failures go to handleApiError with an API tag and, for batch tests, a bundle; onRetry
 * later receives that tag and bundle and runs the same load again.
 */
package testdashboard

import android.os.Bundle
import co.classplus.app.ClassplusApplication
import co.classplus.app.R
import co.classplus.app.data.model.student.dashboard.StudentBatchTestModel
import co.classplus.app.data.model.student.dashboard.StudentDashboardModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import data.DataManager
import dateformat.DateFormatter
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

class BatchTestsPresenterImpl<V : BatchTestsView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), BatchTestsPresenter<V> {

    override fun loadDashboard() {
        getMvpView().showLoading()

        // An organisation id of -1 is passed as null; any other id is passed unchanged.
        getCompositeDisposable().add(
            dataManager.getStudentDashboard(
                dataManager.getAuthToken(),
                if (dataManager.getOrganisationId() == -1) null else dataManager.getOrganisationId()
            )
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui())
                    .subscribe({ response: StudentDashboardModel ->
                        if (!isViewAttached()) {
                            // The view may have been detached while the request ran, so nothing on
                            // it is touched, not even hideLoading.
                            return@subscribe
                        }

                        getMvpView().hideLoading()
                        getMvpView().showDashboard(response.getStudentDashboard())
                    }, { throwable ->
                        if (!isViewAttached()) {
                            return@subscribe
                        }

                        getMvpView().hideLoading()

                        // Only Retrofit errors are reported; errors of any other type just stop
                        // the loading indicator.
                        if (throwable is RetrofitException) {
                            handleApiError(throwable, null, API_DASHBOARD_DETAILS)
                        }
                    })
        )
    }

    override fun loadBatchTests(batchCode: String?) {
        getMvpView().showLoading()

        getCompositeDisposable().add(
            dataManager.getBatchTests(
                dataManager.getAuthToken(),
                batchCode,
                if (dataManager.getOrganisationId() == -1) null else dataManager.getOrganisationId()
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response: StudentBatchTestModel ->
                    if (!isViewAttached()) {
                        return@subscribe
                    }
                    getMvpView().hideLoading()
                    getMvpView().showTests(response.testsList)
                }, { throwable ->
                    if (!isViewAttached()) {
                        return@subscribe
                    }

                    getMvpView().hideLoading()
                    // The batch code travels in this bundle so onRetry can repeat the request for
                    // the same batch; a null code is stored and replayed as null.
                    val bundle = Bundle().apply { putString(PARAM_BATCH_CODE, batchCode) }
                    if (throwable is RetrofitException) {
                        handleApiError(throwable, bundle, API_BATCH_TESTS)
                    }
                })
        )
    }

    override fun formatDate(date: String?): String {
        // Formats the same ISO-8601 timestamp twice, once with DateFormatter.UTC and once with
        // DateFormatter.LOCAL, and fills both, in that order, into the comma-separated date-time
        // string resource.
        return String.format(
            ClassplusApplication.context.getString(R.string.comma_separated_full_date_time),
            DateFormatter.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateFormatter.UTC),
            DateFormatter.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateFormatter.LOCAL)
        )
    }

    override fun onRetry(args: Bundle?, apiTag: String?) {
        // The tags match those given to handleApiError above; an unknown or null tag does nothing.
        when (apiTag) {
            API_DASHBOARD_DETAILS -> {
                loadDashboard()
            }
            API_BATCH_TESTS -> {
                val batchCode = args?.getString(PARAM_BATCH_CODE)
                loadBatchTests(batchCode)
            }
        }
    }

    companion object {
        private const val API_DASHBOARD_DETAILS = "API_DASHBOARD_DETAILS"
        private const val API_BATCH_TESTS = "API_BATCH_TESTS"
        private const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
    }
}
