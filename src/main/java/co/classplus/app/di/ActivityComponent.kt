/*
 * Wires Dagger dependencies for one activity. ActivityModule builds a data manager from the
 * application context, an AppSchedulerProvider and a CompositeDisposable, and binds each presenter
 * implementation to its interface. The provider methods have no scope, so every injection point
 * gets new instances; for example, each fragment gets its own data manager and disposable.
 * ActivityComponent injects the three fragments and exposes the data manager that BaseActivity
 * uses.
 */
package co.classplus.app.di

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.freetest.folders.TestFolderListFragment
import app.freetest.folders.TestFolderViewModel
import app.timetable.ui.*
import dagger.Component
import dagger.Module
import dagger.Provides
import data.AppDataManager
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.AppSchedulerProvider
import scheduler.SchedulerProvider
import testdashboard.*
import javax.inject.Inject

@Module
class ActivityModule(private val activity: Activity) {
    @Provides
    fun dataManager(): DataManager = AppDataManager(activity.applicationContext)

    @Provides
    fun schedulerProvider(): SchedulerProvider = AppSchedulerProvider()

    @Provides
    fun compositeDisposable() = CompositeDisposable()

    @Provides
    fun batchTestsPresenter(presenter: BatchTestsPresenterImpl<BatchTestsView>): BatchTestsPresenter<BatchTestsView> = presenter

    @Provides
    fun timetablePresenter(presenter: TimetablePresenterImpl<TimetableView>): TimetablePresenter<TimetableView> = presenter
}

/** Its own type, as kapt can't read the AAR classes. */
class ViewModelFactory @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always builds a TestFolderViewModel; requesting any other class makes
     * cast throw ClassCastException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(TestFolderViewModel(dataManager, schedulerProvider))!!
}

@Component(modules = [ActivityModule::class])
interface ActivityComponent {
    fun inject(fragment: BatchTestsFragment)
    fun inject(fragment: TestFolderListFragment)
    fun inject(fragment: TimetableFragment)
    fun dataManager(): DataManager
}
