/*
 * Shows a list of days, each row with the day name above the day of month, and highlights one
 * selected position. A tap, or an outside call to selectPosition, stores the index and rebinds
 * every row. The tap then reports the index to the listener given to setOnItemClickListener.
 * findPosition maps a date string back to its index so callers can select a date.
 */
package co.classplus.app.ui.common.utils.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.R
import co.classplus.app.data.model.calendarview.VerticalDayModelSelected

class VerticalDateListAdapter(
    private val context: Context?,
    private val dates: ArrayList<VerticalDayModelSelected>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Index of the highlighted row; it starts at 0 and is not checked against the list size.
     */
    var selectedPosition = 0
    private var onItemClick: (Int) -> Unit = {}

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    /**
     * Returns -1 when the date is absent or the list is null, so callers must check before
     * selecting.
     */
    fun findPosition(date: String) = dates?.indexOfFirst { it.date == date } ?: -1

    fun selectPosition(position: Int) {
        selectedPosition = position
        // Rebinds all rows so the old highlight is cleared and the new one is drawn.
        notifyDataSetChanged()
    }

    override fun getItemCount() = dates?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(context ?: parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
            .apply { layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT }
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val day = dates!![position]
        holder.itemView.findViewById<TextView>(android.R.id.text1).text = day.dayName
        holder.itemView.findViewById<TextView>(android.R.id.text2).text = day.dayOfMonth
        // Resource 0 removes the background, so a recycled row loses a stale highlight.
        holder.itemView.setBackgroundResource(if (position == selectedPosition) R.color.selected_day else 0)
        holder.itemView.setOnClickListener {
            // Uses the position captured at bind time; since every selection rebinds all rows, it
            // stays current.
            selectPosition(position)
            onItemClick(position)
        }
    }
}
