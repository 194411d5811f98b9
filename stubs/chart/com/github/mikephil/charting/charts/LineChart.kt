// Stand-in for MPAndroidChart's LineChart (that library is not served here): draws its points as a line.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.data.LineData

class LineChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var data: LineData? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(33, 150, 243)
        strokeWidth = 6f
        style = Paint.Style.STROKE
    }

    fun clear() {
        data = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val points = data?.dataSets?.flatMap { it.entries }.orEmpty()
        // When there are no points this draws nothing, whereas MPAndroidChart's LineChart draws
        // its no-data text when it has no data.
        if (points.isEmpty()) return
        val maxX = points.maxOf { it.x }.coerceAtLeast(1f)
        val maxY = points.maxOf { it.y }.coerceAtLeast(1f)
        val path = Path()
        points.forEachIndexed { i, e ->
            val x = 20 + e.x / maxX * (width - 40)
            val y = height - 20 - e.y / maxY * (height - 40)
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        canvas.drawPath(path, paint)
    }
}
