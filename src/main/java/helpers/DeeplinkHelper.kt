package helpers

import android.content.Context
import android.content.Intent
import android.net.Uri
import co.classplus.app.data.model.deeplink.DeeplinkModel
import co.classplus.app.ui.student.cms.web.CMSWebviewActivity

object DeeplinkHelper {
    /** EXTERNAL links go to the app that handles them; the rest open in the page screen, told the tab. */
    fun openDeeplink(context: Context, deeplink: DeeplinkModel, tabType: Int?) {
        val uri = Uri.parse(deeplink.paramOne)
        context.startActivity(
            if (deeplink.screen == "EXTERNAL") Intent(Intent.ACTION_VIEW, uri)
            else Intent(context, CMSWebviewActivity::class.java).putExtra(
                "PARAM_CMS_URL", tabType?.let { uri.buildUpon().appendQueryParameter("tab", "$it").toString() } ?: deeplink.paramOne
            )
        )
    }
}
