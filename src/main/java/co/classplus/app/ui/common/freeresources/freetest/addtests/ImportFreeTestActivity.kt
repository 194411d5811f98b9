package co.classplus.app.ui.common.freeresources.freetest.addtests

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import co.classplus.app.ui.base.BaseActivity

/** Lists the server's tests that can be imported; tapping one imports it. */
class ImportFreeTestActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ListView(this)
        setContentView(list)
        call(dataManager.getImportableTests(dataManager.getAuthToken())) { response ->
            val tests = response.data.orEmpty()
            list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, tests.map { it.name })
            list.setOnItemClickListener { _, _, position, _ ->
                submit(dataManager.importTest(dataManager.getAuthToken(), mapOf("testId" to tests[position].id)))
            }
        }
    }
}
