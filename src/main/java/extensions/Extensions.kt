/*
 * Null-tolerant checks on strings, numbers and booleans, plus visibility shortcuts; hidden views
 * use GONE and take no layout space.
 */
package extensions

import android.view.View

fun String?.hasText() = !this.isNullOrBlank()

fun String?.isNotNullOrEmpty() = !this.isNullOrEmpty()

fun Int?.isNullOrEmpty() = this == null || this == 0

fun Long?.isNullOrZero() = this == null || this == 0L

fun Boolean?.orFalse() = this ?: false

fun Boolean?.toVisibility() = if (this == true) View.VISIBLE else View.GONE

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}
