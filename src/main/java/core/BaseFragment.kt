package core

import co.classplus.app.di.ViewModelFactory
import javax.inject.Inject

abstract class BaseFragment : mvp.BaseFragment() {
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    private var paginationLoading = false

    fun activityComponent() = activityComponent

    fun hostContext() = requireContext()

    /** Once pages load at the list's end, loads no longer block the screen with a progress dialog. */
    fun setPaginationLoading(loading: Boolean) {
        paginationLoading = loading
    }

    override fun showProgress() {
        if (!paginationLoading) super.showProgress()
    }
}
