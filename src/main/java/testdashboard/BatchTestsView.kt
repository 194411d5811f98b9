/*
 * View contract for a batch tests screen and the adapter for its test list. The adapter keeps its
 * own copy of the list given to setItems and asks the presenter to format each test date, so the
 * presenter must be ready before rows bind.
 */
package testdashboard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.student.dashboard.StudentBatchTest
import co.classplus.app.data.model.student.dashboard.StudentDashboard
import mvp.MvpView

interface BatchTestsView : MvpView {
    fun showLoading()
    fun hideLoading()
    fun canRefresh(): Boolean
    fun showDashboard(dashboard: StudentDashboard?)
    fun showTests(list: ArrayList<StudentBatchTest>?)
}

class TestsAdapter(
    private var items: ArrayList<StudentBatchTest>?,
    private val context: Context?,
    private val presenter: BatchTestsPresenter<BatchTestsView>
) : RecyclerView.Adapter<TestsAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(android.R.id.text1)
        val date: TextView = view.findViewById(android.R.id.text2)
    }

    fun setItems(list: ArrayList<StudentBatchTest>?) {
        // Copies the list, so later changes to the caller's list reach the adapter only through
        // another setItems call; null empties it.
        items = list?.let { ArrayList(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(context ?: parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val test = items!![position]
        // A missing score or max marks prints as "-", giving for example 7/10 or -/10.
        holder.name.text = "${test.name}  ${test.score ?: "-"}/${test.maxMarks ?: "-"}"
        holder.date.text = presenter.formatDate(test.testDate)
    }

    override fun getItemCount() = items?.size ?: 0
}
