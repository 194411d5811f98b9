/*
 * Renames a test folder by sending the trimmed text of a name field, prefilled from the intent, to
 * renameTestFolder; an empty name sets an error on the field instead of calling the server.
 */
package co.classplus.app.ui.common.freeresources.studymaterial.newfolder

import android.os.Bundle
import co.classplus.app.R
import co.classplus.app.ui.base.BaseActivity

class NewFolderActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = field(R.string.folder_name, intent.getStringExtra("PARAM_NAME"))
        val folderId = intent.getStringExtra("PARAM_TEST_FOLDER_ID")
        // Finishes without building the form unless the type extra equals 8 and a folder id was
        // passed.
        if (intent.getIntExtra("PARAM_TYPE", 0) != 8 || folderId == null) return finish()
        form(name) {
            val text = name.text.toString().trim()
            if (text.isEmpty()) name.error = getString(R.string.enter_name)
            else submit(dataManager.renameTestFolder(dataManager.getAuthToken(), folderId, mapOf("name" to text)))
        }
    }
}
