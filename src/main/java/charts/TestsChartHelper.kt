/*
 * Plots each test as a line-chart point whose x is its index in the list and whose y is its score
 * as a percentage of maxMarks. The chart is redrawn after each setData.
 */
package charts

import android.content.Context
import co.classplus.app.R
import co.classplus.app.data.model.student.dashboard.StudentBatchTest
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

class TestsChartHelper(private val context: Context, private val chart: LineChart) {

    fun setData(tests: ArrayList<StudentBatchTest>) {
        val entries = tests.mapIndexed { i, test ->
            val max = test.maxMarks ?: 0
            // For example, 45 of 60 gives 75. A missing or zero maxMarks plots 0, and a missing
            // score counts as 0.
            Entry(i.toFloat(), if (max > 0) (test.score ?: 0) * 100f / max else 0f)
        }
        chart.data = LineData(LineDataSet(entries, context.getString(R.string.performance)))
        chart.invalidate()
    }

    fun clear() = chart.clear()
}
