/*
 * Hosts three tabs (tests, free tests and timetable) and swaps one fragment into the container
 * whenever a tab is selected. The first tab to open comes from the EXTRA_TAB int extra, which
 * defaults to 0. Each selection builds a new fragment and shows or hides the add_event button.
 * That button is visible only on the timetable tab, and only when the user's permissions include
 * MANAGE_EVENTS.
 */
package app

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.freetest.folders.TestFolderListFragment
import app.timetable.ui.TimetableFragment
import app.timetable.ui.TimetablePresenterImpl
import co.classplus.app.R
import co.classplus.app.ui.base.BaseActivity
import com.google.android.material.tabs.TabLayout
import testdashboard.BatchTestsFragment

class MainActivity : BaseActivity(), TimetableFragment.OnFragmentInteractionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val tabs = findViewById<TabLayout>(R.id.tabs)
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = show(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Tabs are added with selection off, so during setup the only onTabSelected call comes
        // from the EXTRA_TAB lookup below. Adding them in this order gives positions 0, 1 and 2,
        // which show() maps to fragments.
        listOf(R.string.tab_tests, R.string.tab_free_tests, R.string.tab_timetable).forEach { tabs.addTab(tabs.newTab().setText(it), false) }
        // An index outside 0..2 makes getTabAt return null, so no tab is selected and no fragment
        // is shown.
        tabs.getTabAt(intent.getIntExtra(EXTRA_TAB, 0))?.select()
    }

    private fun show(position: Int) {
        // Position 0 and any unmatched value fall to the batch tests fragment. Its fetchTests runs
        // once the view lifecycle owner becomes non-null, after its view exists, and again each
        // time the view is recreated.
        val fragment: Fragment = when (position) {
            1 -> TestFolderListFragment.newInstance(null, true)
            2 -> TimetableFragment.newInstanceWithWork(true)
            else -> BatchTestsFragment.newInstance().also { f ->
                f.viewLifecycleOwnerLiveData.observe(f) { if (it != null) f.fetchTests() }
            }
        }
        // Visibility is recomputed on every tab switch, so leaving the timetable tab hides the
        // button again.
        findViewById<View>(R.id.add_event).apply {
            val canManage = TimetablePresenterImpl.MANAGE_EVENTS in dataManager.getPermissions()
            visibility = if (fragment is TimetableFragment && canManage) View.VISIBLE else View.GONE
            setOnClickListener { (fragment as TimetableFragment).openCreateEvent() }
        }
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    companion object {
        const val EXTRA_TAB = "tab"
    }
}
