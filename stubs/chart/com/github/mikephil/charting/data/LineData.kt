// Stand-in for MPAndroidChart's chart data classes (that library is not served here).
package com.github.mikephil.charting.data

/**
 * Unlike the library's Entry, x and y cannot be changed.
 */
class Entry(val x: Float, val y: Float)

class LineDataSet(val entries: List<Entry>, val label: String)

class LineData(vararg sets: LineDataSet) {
    val dataSets = sets.toList()
}
