/*
 * Makes smooth scrolling stop with the target item centred in the RecyclerView instead of just
 * brought into view.
 */
package co.classplus.app.ui.custom

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class ScrollCenterLayoutManager(context: Context, orientation: Int, reverse: Boolean) :
    LinearLayoutManager(context, orientation, reverse) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) =
        startSmoothScroll(object : LinearSmoothScroller(recyclerView.context) {
            // Returns the shift from the view's midpoint to the box's midpoint, ignoring
            // snapPreference; for a box 0..1000 and a view 100..300 it is 500 - 200 = 300.
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int) =
                (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2
        }.apply { targetPosition = position })
}
