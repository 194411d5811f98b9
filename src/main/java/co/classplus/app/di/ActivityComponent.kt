package co.classplus.app.di

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.freetest.folders.TestFolderListFragment
import app.freetest.folders.TestFolderViewModel
import dagger.Component
import dagger.Module
import dagger.Provides
import data.AppDataManager
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.AppSchedulerProvider
import scheduler.SchedulerProvider
import testdashboard.BatchTestsFragment
import testdashboard.BatchTestsPresenter
import testdashboard.BatchTestsPresenterImpl
import testdashboard.BatchTestsView
import javax.inject.Inject
import javax.inject.Scope

@Scope
annotation class PerActivity

@Module
class ActivityModule(private val activity: Activity) {
    @Provides @PerActivity
    fun dataManager(): DataManager = AppDataManager(activity.applicationContext)

    @Provides
    fun schedulerProvider(): SchedulerProvider = AppSchedulerProvider()

    @Provides
    fun compositeDisposable() = CompositeDisposable()

    @Provides
    fun batchTestsPresenter(presenter: BatchTestsPresenterImpl<BatchTestsView>): BatchTestsPresenter<BatchTestsView> = presenter
}

/** Own type, not ViewModelProvider.Factory, so that kapt, which can't see the AAR classes, can read it. */
class ViewModelFactory @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(TestFolderViewModel(dataManager, schedulerProvider))!!
}

@PerActivity
@Component(modules = [ActivityModule::class])
interface ActivityComponent {
    fun inject(fragment: BatchTestsFragment)
    fun inject(fragment: TestFolderListFragment)
    fun dataManager(): DataManager
    fun schedulerProvider(): SchedulerProvider
}
