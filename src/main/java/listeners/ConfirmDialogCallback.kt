/*
 * Button callback that ConfirmDialogFragment calls for its positive and negative buttons.
 */
package listeners

interface ConfirmDialogCallback {
    fun onConfirm()
    fun onCancel()
}
