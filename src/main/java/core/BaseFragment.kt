/*
 * Extends the mvp base fragment with an injected view model factory and a pagination flag. While
 * the flag is set, showProgress shows no progress dialog, so loading a further page doesn't block
 * the screen.
 */
package core

import co.classplus.app.di.ViewModelFactory
import javax.inject.Inject

abstract class BaseFragment : mvp.BaseFragment() {
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    private var paginationLoading = false

    fun activityComponent() = activityComponent

    fun hostContext() = requireContext()

    fun setPaginationLoading(loading: Boolean) {
        paginationLoading = loading
    }

    override fun showProgress() {
        if (!paginationLoading) super.showProgress()
    }
}
