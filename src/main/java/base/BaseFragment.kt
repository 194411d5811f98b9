/*
 * Adds four things to mvp.BaseFragment: a detached check that is true when the fragment is not
 * added or is detached, an onViewReady hook called from onViewCreated, a toast-based showMessage,
 * and a load-more flag that starts off.
 */
package base

import android.view.View

abstract class BaseFragment : mvp.BaseFragment() {
    var performAPIWork = false
    private var loadMoreEnabled = false
    val isFragmentDetached get() = !isAdded || isDetached

    override fun onViewCreated(view: View) = onViewReady(view)

    open fun onViewReady(view: View) {}

    fun showMessage(message: String) = showToast(message)

    fun setLoadMoreEnabled(enabled: Boolean) {
        loadMoreEnabled = enabled
    }

    fun isLoadMoreEnabled() = loadMoreEnabled
}
