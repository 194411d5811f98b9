// Stand-in for the app's sign-in (not rebuilt): writes the session that signing in as a role leaves.
package stubs

import android.content.Context
import data.AppDataManager
import stubs.ApiServer.Companion.str
import stubs.ApiServer.Companion.strings

object SignIn {
    fun signIn(context: Context, server: ApiServer, role: String) {
        val user = server.user(role)
        context.getSharedPreferences(AppDataManager.PREFS, Context.MODE_PRIVATE).edit()
            .putString(AppDataManager.KEY_BASE_URL, server.url)
            .putString(AppDataManager.KEY_TOKEN, user.str("token"))
            .putInt(AppDataManager.KEY_ORG_ID, user.str("orgId")!!.toInt())
            .putString(AppDataManager.KEY_ROLE, role)
            .putStringSet(AppDataManager.KEY_PERMISSIONS, user.strings("permissions").toSet())
            .putString(AppDataManager.KEY_HELP_VIDEOS, server.data["helpVideos"].toString())
            .commit()
    }
}
