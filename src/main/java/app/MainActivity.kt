package app

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.freetest.folders.TestFolderListFragment
import co.classplus.app.R
import co.classplus.app.ui.base.BaseActivity
import com.google.android.material.tabs.TabLayout
import testdashboard.BatchTestsFragment

/** The launcher: one tab for each screen; EXTRA_TAB picks the first one shown. */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val tabs = findViewById<TabLayout>(R.id.tabs)
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = show(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        listOf(R.string.tab_tests, R.string.tab_free_tests).forEach { tabs.addTab(tabs.newTab().setText(it), false) }
        tabs.getTabAt(intent.getIntExtra(EXTRA_TAB, 0))?.select()
    }

    private fun show(position: Int) {
        val fragment: Fragment = when (position) {
            1 -> TestFolderListFragment.newInstance(null, true)
            else -> BatchTestsFragment.newInstance().also { f ->
                f.viewLifecycleOwnerLiveData.observe(f) { if (it != null) f.fetchTests() }
            }
        }
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    companion object {
        const val EXTRA_TAB = "tab"
    }
}
