/*
 * Two confirmation dialogs. ConfirmDialog is built directly from its texts and reports the
 * caller's param through its listener on either button. ConfirmDialogFragment keeps its texts in
 * fragment arguments via newInstance, so they survive recreation. Its callback is a plain field,
 * so after recreation it starts as null and clicks call nothing until setCallback runs again.
 */
package dialogs

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import listeners.ConfirmDialogCallback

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
        // The info text is appended after a blank line only when hideInfo is false; trim removes
        // the gap when info is empty.
        setMessage(if (hideInfo) message else "$message\n\n$info".trim())
        setCancelable(cancelable)
        // param is passed back unchanged, so one listener can tell several dialogs apart.
        setButton(BUTTON_POSITIVE, positiveText) { _, _ -> listener.onConfirm(param) }
        // Without showCancel there is no negative button; dismissing a cancelable dialog calls
        // neither listener method.
        if (showCancel) setButton(BUTTON_NEGATIVE, cancelText) { _, _ -> listener.onCancel(param) }
    }
}

class ConfirmDialogFragment : DialogFragment() {
    private var callback: ConfirmDialogCallback? = null

    fun setCallback(callback: ConfirmDialogCallback) {
        this.callback = callback
    }

    /**
     * requireArguments throws unless arguments were set, as newInstance does.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) = requireArguments().let {
        AlertDialog.Builder(requireContext()).setTitle(it.getString("title")).setMessage(it.getString("message"))
            .setNegativeButton(it.getString("negative")) { _, _ -> callback?.onCancel() }
            .setPositiveButton(it.getString("positive")) { _, _ -> callback?.onConfirm() }
            .create()
    }

    companion object {
        const val TAG = "ConfirmDialogFragment"

        fun newInstance(negative: String, positive: String, title: String, message: String) = ConfirmDialogFragment().apply {
            arguments = Bundle().apply {
                putString("negative", negative)
                putString("positive", positive)
                putString("title", title)
                putString("message", message)
            }
        }
    }
}
