/*
 * Base class for the Robolectric screen tests. Each test gets its own ApiServer, started before
 * the test and stopped after it. RxJava's io and computation schedulers are replaced with
 * trampoline, so work on them runs inline instead of on background threads. `launch` signs a role
 * in against that server and builds MainActivity on a tab; every other helper that reads
 * `activity` needs it to have run first. The helpers that act (press, answer, refresh, menu picks,
 * `run`) drain the main looper afterwards, so the next assertion sees settled UI.
 */
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.*
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.MainActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import stubs.*

@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {
    // This is a `var` so a test can replace the server mid-test. `@After` stops whichever instance
    // is current at that point.
    var server = ApiServer()
    lateinit var activity: MainActivity

    @Before
    fun startServer() {
        // Work subscribed on `Schedulers.io()` or `computation()` now runs on the calling thread;
        // anything posted to the main looper still waits for `idle()`.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        server.start()
    }

    @After
    fun stopServer() {
        server.stop()
        // Resetting the plugins stops the trampoline swap from leaking into later test classes.
        RxJavaPlugins.reset()
    }

    fun launch(role: String, tab: Int) {
        val context = RuntimeEnvironment.getApplication()
        // Signing in writes the session for this server's URL. The role must exist in the seed
        // users, because `user` throws otherwise.
        SignIn.signIn(context, server, role)
        // Calling `launch` again signs in again and replaces `activity` with a new instance; the
        // previous one is not finished.
        activity = Robolectric.buildActivity(MainActivity::class.java, Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_TAB, tab))
            .setup().get()
        idle()
    }

    // Runs every task queued on the main looper, including results posted back from RxJava work.
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun View.press() = performClick().also { idle() }

    // The cast to `T` is unchecked, so a wrong type fails only where the caller uses the result.
    fun <T : View> view(id: Int, host: Activity = activity): T = host.findViewById(id)

    fun text(id: Int, host: Activity = activity) = view<TextView>(id, host).text.toString()

    fun click(id: Int) = view<View>(id).press()

    fun rows(id: Int, host: Activity = activity): List<View> {
        val list = view<RecyclerView>(id, host)
        val adapter = list.adapter!!
        // Each item is bound into a fresh view holder instead of reading laid-out children, so
        // off-screen rows are included. Only view type 0 is kept: an adapter with 10 type-0 items
        // and one item of another type yields 10 views. The views are detached copies, but the
        // click listeners set during binding still fire.
        return (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == 0 }
            .map { adapter.createViewHolder(list, 0).also { holder -> adapter.bindViewHolder(holder, it) }.itemView }
    }

    fun ViewGroup.kids() = (0 until childCount).map(::getChildAt)

    // Returns the root view the screen set as its content; callers index into it by child
    // position, so they depend on the form's layout order.
    fun content(screen: Activity) = (screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup)

    // Takes the next started intent off the queue, so each call returns a different one, or null
    // once none are left.
    fun started(): Intent? = shadowOf(activity).nextStartedActivity

    fun answer(resultCode: Int, data: Intent? = null) {
        // Takes the next intent started for result, which must exist, and delivers the result to
        // MainActivity with that intent's request code.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, resultCode, data)
        idle()
    }

    fun pullToRefresh(id: Int) {
        // Setting `isRefreshing` does not call the listener, so the private `mListener` field is
        // read by reflection and its `onRefresh` is called directly, just as a pull gesture would.
        view<SwipeRefreshLayout>(id).isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(view(id)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
    }

    fun pickMenu(item: Int) {
        // Uses the popup menu shown most recently, so the same popup can be picked from again
        // without reopening it.
        ShadowPopupMenu.getLatestPopupMenu().let { shadowOf(it).onMenuItemClickListener.onMenuItemClick(it.menu.findItem(item)) }
        idle()
    }

    // Returns null if no snackbar is on screen.
    fun snackbar(action: Boolean = false): TextView = activity.window.decorView.findViewById(
        if (action) com.google.android.material.R.id.snackbar_action else com.google.android.material.R.id.snackbar_text
    )

    fun retry() = snackbar(action = true).press()

    // Matches the first row whose name text is exactly equal to `name`. `pick` can redirect the
    // press to a child view of that row.
    fun tap(list: Int, nameId: Int, name: String, pick: (View) -> View = { it }) = pick(rows(list).first { it.findViewById<TextView>(nameId).text.toString() == name }).press()

    // The default peeks at the started intent without taking it, so a later `answer` can still
    // take the same for-result intent.
    fun <T : Activity> run(type: Class<T>, intent: Intent? = shadowOf(activity).peekNextStartedActivity()): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    // Relies on the save button being the last child of the form's root view.
    fun save(form: Activity) = content(form).kids().last().press()

    // Presses the positive button of the most recently shown AlertDialog.
    fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).press()
}
