/*
 * Shows one folder's contents by hosting TestFolderListFragment in a container built in code with
 * the R.id.container id. start puts the folder name, folder id and filter flag into the intent,
 * and the fragment receives the id and the flag. The title is set from the name only when the
 * fragment calls onRefreshParent.
 */
package co.classplus.app.ui.common.freeresources.multilevelFolderDetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import app.freetest.folders.TestFolderListFragment
import co.classplus.app.R
import co.classplus.app.ui.base.BaseActivity

class MultilevelFolderDetailsActivity : BaseActivity(), TestFolderListFragment.ListParentCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.container })
        // Skipped on recreation, because the fragment manager restores the existing fragment and
        // adding again would stack a second copy. Without the filter extra, filter visibility
        // defaults to true.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(
            R.id.container,
            TestFolderListFragment.newInstance(intent.getStringExtra("PARAM_ID"), intent.getBooleanExtra("PARAM_FILTER_VISIBLE", true))
        ).commit()
    }

    override fun onRefreshParent() {
        title = intent.getStringExtra("PARAM_NAME")
    }

    companion object {
        fun start(context: Context, name: String?, folderId: String?, source: String?, parentFolderId: String?, isFilterVisible: Boolean) =
            context.startActivity(
                Intent(context, MultilevelFolderDetailsActivity::class.java)
                    .putExtra("PARAM_NAME", name)
                    .putExtra("PARAM_ID", folderId)
                    .putExtra("PARAM_FILTER_VISIBLE", isFilterVisible)
            )
    }
}
