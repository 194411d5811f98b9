/*
 * Lets the user pick one batch from a list passed in the intent: the names are shown in a plain
 * ListView, and a tap returns the chosen BatchBaseModel as a RESULT_OK extra and closes the
 * screen.
 */
package co.classplus.app.ui.common.utils.singleitemselector

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import co.classplus.app.data.model.base.BatchBaseModel

class SelectSingleItemActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives an empty list instead of a crash.
        val items = intent.getParcelableArrayListExtra<BatchBaseModel>("param_selectable_list") ?: arrayListOf()
        setContentView(ListView(this).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, items.map { it.name })
            setOnItemClickListener { _, _, position, _ ->
                setResult(RESULT_OK, Intent().putExtra("param_selected_item", items[position]))
                finish()
            }
        })
    }
}
