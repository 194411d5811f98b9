import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import app.MainActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.ApiServer
import stubs.SignIn

/** MainActivity on the tab under test, signed in against the server replacement in-process. */
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {
    lateinit var server: ApiServer
    lateinit var activity: MainActivity

    @Before
    fun startServer() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        server = ApiServer().start()
    }

    @After
    fun stopServer() {
        server.stop()
        RxJavaPlugins.reset()
    }

    fun launch(role: String, tab: Int) {
        val context = RuntimeEnvironment.getApplication()
        SignIn.signIn(context, server, role)
        activity = Robolectric.buildActivity(MainActivity::class.java, Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_TAB, tab))
            .setup().get()
        idle()
    }

    fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    inline fun <reified T : Fragment> fragment() = activity.supportFragmentManager.fragments.filterIsInstance<T>().last()

    /** Answers the last activity started for a result, as that screen would. */
    fun answer(resultCode: Int, data: Intent? = null): Intent {
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, resultCode, data)
        idle()
        return started.intent
    }

    fun clickSnackbarAction() {
        activity.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        idle()
    }

    companion object {
        const val OK = Activity.RESULT_OK
    }
}
