/*
 * Fetches a test's instructions using the test id extra and the PARAM_CMS_ACT extra, which is sent
 * as the cms-token header, and shows the returned text in a padded TextView.
 */
package co.classplus.app.ui.student.cms.instructions

import android.os.Bundle
import android.widget.TextView
import co.classplus.app.ui.base.BaseActivity

class InstructionsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Padding values are raw pixels, not dp.
        val text = TextView(this).apply { setPadding(48, 48, 48, 48) }
        setContentView(text)
        call(dataManager.getTestInstructions(dataManager.getAuthToken(), intent.getStringExtra("PARAM_TEST_ID"), intent.getStringExtra("PARAM_CMS_ACT"))) {
            text.text = it.data
        }
    }
}
