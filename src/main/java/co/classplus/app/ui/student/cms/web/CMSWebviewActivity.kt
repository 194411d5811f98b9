/*
 * Opens a WebView on the URL from PARAM_CMS_URL, falling back to PARAM_URL; with neither, the
 * WebView stays blank.
 */
package co.classplus.app.ui.student.cms.web

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

open class CMSWebviewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("PARAM_CMS_URL") ?: intent.getStringExtra("PARAM_URL")
        setContentView(WebView(this).apply { url?.let { loadUrl(it) } })
    }
}
