// Stand-in for the app's sign-in, which is not rebuilt: leaves in SharedPreferences what a sign-in
// as the server's first user of the given role leaves, with the server's address as the API setting.
package stubs

import android.content.Context
import data.AppDataManager
import stubs.ApiServer.Companion.str

object SignIn {
    fun signIn(context: Context, server: ApiServer, role: String) {
        val user = server.user(role)
        context.getSharedPreferences(AppDataManager.PREFS, Context.MODE_PRIVATE).edit()
            .putString(AppDataManager.KEY_BASE_URL, server.url)
            .putString(AppDataManager.KEY_TOKEN, user.str("token"))
            .putInt(AppDataManager.KEY_ORG_ID, user.str("orgId")!!.toInt())
            .putString(AppDataManager.KEY_ROLE, role)
            .commit()
    }
}
