package helpers

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.core.content.ContextCompat

object ViewUtils {
    fun getDrawable(resId: Int, context: Context) = ContextCompat.getDrawable(context, resId)

    fun copyToClipboard(context: Context, text: String?) =
        context.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText(null, text))
}
