package co.classplus.app.ui.base

import android.net.ConnectivityManager
import android.os.Bundle
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.network.retrofit.RetrofitException
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import mvp.MvpPresenter
import mvp.MvpView
import scheduler.SchedulerProvider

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
        compositeDisposable.clear()
        mvpView = null
    }

    fun isViewAttached() = mvpView != null

    fun getMvpView(): V = mvpView!!

    fun getCompositeDisposable() = compositeDisposable

    override fun onRetry(args: Bundle?, apiTag: String?) {}

    override fun hasCachedData() = dataManager.hasCachedData()

    @Suppress("DEPRECATION")
    override fun isNetworkAvailable() =
        ClassplusApplication.context.getSystemService(ConnectivityManager::class.java).activeNetworkInfo?.isConnected == true

    /** No network offers the view's own retry; any other failure offers one that repeats this request. */
    fun handleApiError(e: RetrofitException, args: Bundle?, apiTag: String?) {
        if (e.kind == RetrofitException.Kind.NETWORK) getMvpView().showError(null, null)
        else getMvpView().showError(e.message) { onRetry(args, apiTag) }
    }
}
