package dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog

class ConfirmDialog(
    context: Context,
    param: Int,
    icon: Int,
    title: String,
    message: String,
    positiveText: String,
    listener: ConfirmDialogListener,
    showCancel: Boolean,
    cancelText: String,
    cancelable: Boolean,
    hideInfo: Boolean = true,
    info: String = ""
) : AlertDialog(context) {

    interface ConfirmDialogListener {
        fun onConfirm(param: Int)
        fun onCancel(param: Int)
    }

    init {
        setIcon(icon)
        setTitle(title)
        setMessage(if (hideInfo) message else "$message\n\n$info".trim())
        setCancelable(cancelable)
        setButton(BUTTON_POSITIVE, positiveText) { _, _ -> listener.onConfirm(param) }
        if (showCancel) setButton(BUTTON_NEGATIVE, cancelText) { _, _ -> listener.onCancel(param) }
    }
}
