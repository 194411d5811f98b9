/*
 * Base MVP contracts and a fragment base class. The fragment keeps at most one progress dialog
 * showing and reports errors in an indefinite snackbar. The snackbar's retry action is the
 * caller's lambda, or, when there is none and retries are still allowed, a one-time call to
 * onRetryClicked. Snackbars attach to the view passed to bindViews, falling back to the fragment's
 * own view.
 */
package mvp

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import co.classplus.app.R
import co.classplus.app.di.ActivityComponent
import co.classplus.app.ui.base.BaseActivity
import com.google.android.material.snackbar.Snackbar

interface MvpView {
    fun showError(message: String?, retry: (() -> Unit)?)
}

interface MvpPresenter<V : MvpView> {
    fun onAttach(mvpView: V)
    fun onDetach()
    fun onRetry(args: Bundle?, apiTag: String?)
    fun hasCachedData(): Boolean
    fun isNetworkAvailable(): Boolean
}

abstract class BaseFragment : Fragment(), MvpView {
    var performApiWork = false
    private var retryEnabled = true
    private var root: View? = null
    private var progress: ProgressDialog? = null

    val activityComponent: ActivityComponent
        get() = (requireActivity() as BaseActivity).activityComponent

    fun bindViews(view: ViewGroup) {
        root = view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Forwards to the one-argument hook so subclasses can override the simpler form.
        onViewCreated(view)
    }

    open fun onViewCreated(view: View) {}

    fun setRetryEnabled(enabled: Boolean) {
        retryEnabled = enabled
    }

    open fun onRetryClicked() {}

    @Suppress("DEPRECATION")
    open fun showProgress() {
        // Creates no second dialog while one is already showing.
        if (progress?.isShowing != true) progress = ProgressDialog.show(requireContext(), null, getString(R.string.loading))
    }

    open fun hideProgress() {
        progress?.dismiss()
    }

    /**
     * Needs either a bound root or a created view; requireView throws otherwise.
     */
    fun showToast(message: String) = Snackbar.make(root ?: requireView(), message, Snackbar.LENGTH_SHORT).show()

    override fun showError(message: String?, retry: (() -> Unit)?) {
        // An explicit retry always wins. Otherwise the default retry turns itself off when used,
        // so later errors show no retry action until setRetryEnabled(true) is called.
        val action = retry ?: { retryEnabled = false; onRetryClicked() }.takeIf { retryEnabled }
        // A null message falls back to the no-internet string.
        Snackbar.make(root ?: requireView(), message ?: getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
            .apply { action?.let { setAction(R.string.retry) { it() } } }
            .show()
    }
}
