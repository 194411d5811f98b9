package app.freetest.folders

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.R
import co.classplus.app.data.model.freeresources.TestFolderListItem
import helpers.DateFormatter

/** Folder and test rows, then a loading row, whose binding loads a page, until content or an empty state is known. */
class TestFolderAdapter(
    private val items: ArrayList<TestFolderListItem>,
    private val listener: TestFolderAdapterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface TestFolderAdapterListener {
        fun loadPage()
        fun isOwnerView(): Boolean
        fun isUpcomingTab(): Boolean
        fun getSearchQuery(): String?
        fun isContentEmpty(): Boolean
        fun onFolderClick(item: TestFolderListItem)
        fun onEditTestClick(item: TestFolderListItem)
        fun onTestActionClick(item: TestFolderListItem)
        fun onTestStatsClick(item: TestFolderListItem)
        fun onShareClick(item: TestFolderListItem)
        fun onDeleteTestClick(item: TestFolderListItem)
        fun onDeleteFolderClick(item: TestFolderListItem)
        fun onEditFolderClick(item: TestFolderListItem)
        fun showShareSheet(item: TestFolderListItem)
    }

    fun addItems(list: List<TestFolderListItem>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size + if (listener.isContentEmpty()) 0 else 1

    override fun getItemViewType(position: Int) = if (position < items.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        if (viewType == 1) ProgressBar(parent.context)
        else LayoutInflater.from(parent.context).inflate(R.layout.item_test_folder, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position >= items.size) return listener.loadPage()
        val item = items[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_name).text = highlight(item.name.orEmpty(), listener.getSearchQuery())
        val actions = view.findViewById<LinearLayout>(R.id.ll_actions)
        actions.removeAllViews()
        fun action(label: Int, onClick: (TestFolderListItem) -> Unit) = actions.addView(
            TextView(view.context).apply {
                setText(label)
                setPadding(0, 16, 32, 16)
                setTextColor(view.context.getColor(R.color.colorPrimary))
                setOnClickListener { onClick(item) }
            })
        val isFolder = item.type.equals("folder", ignoreCase = true)
        view.findViewById<TextView>(R.id.tv_info).text = when {
            isFolder -> view.context.getString(R.string.folder)
            listener.isUpcomingTab() && item.epochStartTime != null ->
                view.context.getString(R.string.starts_x, DateFormatter.formatDate(item.epochStartTime))
            else -> item.testCategory
        }
        view.setOnClickListener { if (isFolder) listener.onFolderClick(item) }
        if (isFolder) {
            if (listener.isOwnerView()) {
                action(R.string.rename, listener::onEditFolderClick)
                action(R.string.delete, listener::onDeleteFolderClick)
            }
            return
        }
        action(R.string.open, listener::onTestActionClick)
        action(R.string.stats, listener::onTestStatsClick)
        if (listener.isOwnerView()) {
            action(R.string.share, listener::showShareSheet)
            action(R.string.link, listener::onShareClick)
            action(R.string.edit, listener::onEditTestClick)
            action(R.string.delete, listener::onDeleteTestClick)
        }
    }

    private fun highlight(name: String, query: String?) = SpannableString(name).apply {
        val start = if (query.isNullOrEmpty()) -1 else name.indexOf(query, ignoreCase = true)
        if (start >= 0) setSpan(StyleSpan(Typeface.BOLD), start, start + query!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
