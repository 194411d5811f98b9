package mvp

import android.os.Bundle

interface MvpView {
    /** A null retry offers the fragment's own retry, when enabled. */
    fun showError(message: String?, retry: (() -> Unit)?)
}

interface MvpPresenter<V : MvpView> {
    fun onAttach(mvpView: V)
    fun onDetach()
    fun onRetry(args: Bundle?, apiTag: String?)
    fun hasCachedData(): Boolean
    fun isNetworkAvailable(): Boolean
}
