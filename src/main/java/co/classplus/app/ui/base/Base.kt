/*
 * Holds the shared base classes. Resource pairs a LoadStatus with optional data for LiveData
 * observers. BasePresenter keeps the view between onAttach and onDetach and turns
 * RetrofitExceptions into view errors. BaseActivity builds its Dagger component lazily, runs
 * one-off Single calls with a toast on failure, and builds simple save forms in code.
 */
package co.classplus.app.ui.base

import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import co.classplus.app.ClassplusApplication
import co.classplus.app.R
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.di.ActivityComponent
import co.classplus.app.di.ActivityModule
import co.classplus.app.di.DaggerActivityComponent
import data.DataManager
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import mvp.MvpPresenter
import mvp.MvpView
import scheduler.AppSchedulerProvider
import scheduler.SchedulerProvider

enum class LoadStatus { LOADING, SUCCESS, ERROR }

class Resource<T>(val status: LoadStatus, val data: T? = null)

open class BasePresenter<V : MvpView>(
    val dataManager: DataManager,
    val schedulerProvider: SchedulerProvider,
    private val compositeDisposable: CompositeDisposable
) : MvpPresenter<V> {

    private var mvpView: V? = null

    override fun onAttach(mvpView: V) {
        this.mvpView = mvpView
    }

    override fun onDetach() {
        // clear, unlike dispose, leaves the container usable, so the presenter can be attached
        // again and start new calls.
        compositeDisposable.clear()
        mvpView = null
    }

    fun isViewAttached() = mvpView != null

    /**
     * Throws when no view is attached, so async callbacks must check isViewAttached first.
     */
    fun getMvpView(): V = mvpView!!

    fun getCompositeDisposable() = compositeDisposable

    override fun onRetry(args: Bundle?, apiTag: String?) {}

    override fun hasCachedData() = dataManager.hasCachedData()

    @Suppress("DEPRECATION")
    override fun isNetworkAvailable() =
        ClassplusApplication.context.getSystemService(ConnectivityManager::class.java).activeNetworkInfo?.isConnected == true

    fun handleApiError(e: RetrofitException, args: Bundle?, apiTag: String?) {
        // Network failures show the view's default error, with no message and no retry. Other
        // kinds show the message with a retry that calls onRetry, which does nothing unless
        // overridden.
        if (e.kind == RetrofitException.Kind.NETWORK) getMvpView().showError(null, null)
        else getMvpView().showError(e.message) { onRetry(args, apiTag) }
    }
}

open class BaseActivity : AppCompatActivity() {
    /**
     * Built on first use for this activity; dataManager and the injected fragments all come from
     * this one component.
     */
    val activityComponent: ActivityComponent by lazy {
        DaggerActivityComponent.builder().activityModule(ActivityModule(this)).build()
    }
    val dataManager by lazy { activityComponent.dataManager() }
    private val disposables = CompositeDisposable()

    /**
     * Errors show a long toast with the message. The subscription is disposed in onDestroy.
     */
    fun <T : Any> call(single: Single<T>, onSuccess: (T) -> Unit) {
        val schedulers = AppSchedulerProvider()
        disposables.add(single.subscribeOn(schedulers.io()).observeOn(schedulers.ui()).subscribe(onSuccess) {
            Toast.makeText(this, it.message, Toast.LENGTH_LONG).show()
        })
    }

    /**
     * On success, marks the activity RESULT_OK and closes it; on failure, the activity stays open
     * after the toast.
     */
    fun submit(single: Single<*>) = call(single) {
        setResult(RESULT_OK)
        finish()
    }

    fun field(hint: Int, value: String?) = EditText(this).apply {
        setHint(hint)
        setText(value)
    }

    /**
     * Replaces the content with a vertical list of the given views, followed by a save button that
     * calls onSave.
     */
    fun form(vararg views: View, onSave: () -> Unit) = setContentView(LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(48, 48, 48, 48)
        views.forEach { addView(it) }
        addView(Button(context).apply {
            setText(R.string.save)
            setOnClickListener { onSave() }
        })
    })

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
