package co.classplus.app.ui.common.utils.singleitemselector

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import co.classplus.app.data.model.base.BatchBaseModel

/** Lists param_selectable_list and returns the tapped item as param_selected_item. */
class SelectSingleItemActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val items = intent.getParcelableArrayListExtra<BatchBaseModel>("param_selectable_list") ?: arrayListOf()
        val selected = intent.getParcelableExtra<BatchBaseModel>("param_selected_item")
        setContentView(ListView(this).apply {
            choiceMode = ListView.CHOICE_MODE_SINGLE
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, items.map { it.name })
            items.indexOfFirst { it.batchCode == selected?.batchCode }.takeIf { it >= 0 }?.let { setItemChecked(it, true) }
            setOnItemClickListener { _, _, position, _ ->
                setResult(RESULT_OK, Intent().putExtra("param_selected_item", items[position]))
                finish()
            }
        })
    }
}
