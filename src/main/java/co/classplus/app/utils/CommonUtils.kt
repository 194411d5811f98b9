package co.classplus.app.utils

import java.text.NumberFormat

object CommonUtils {
    fun formatNumber(number: Int?): String = NumberFormat.getIntegerInstance().format(number ?: 0)
}
