package co.classplus.app.di

import android.app.Activity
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

@PerActivity
@Component(modules = [ActivityModule::class])
interface ActivityComponent {
    fun inject(fragment: BatchTestsFragment)
}
