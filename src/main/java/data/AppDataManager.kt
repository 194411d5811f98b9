package data

import android.content.Context
import android.content.SharedPreferences
import co.classplus.app.R
import co.classplus.app.data.network.retrofit.RxErrorHandlingCallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.atomic.AtomicBoolean

/**
 * REST calls to the app's API, whose base URL is a setting, and the session values that sign-in
 * leaves in SharedPreferences.
 */
class AppDataManager(
    context: Context,
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE),
    private val loaded: AtomicBoolean = AtomicBoolean(),
    api: ApiHelper = Retrofit.Builder()
        .baseUrl(prefs.getString(KEY_BASE_URL, null) ?: context.getString(R.string.api_base_url))
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request()).also { if (it.isSuccessful) loaded.set(true) }
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory())
        .build().create(ApiHelper::class.java)
) : DataManager, ApiHelper by api {

    override fun getAuthToken() = prefs.getString(KEY_TOKEN, null)

    override fun getOrganisationId() = prefs.getInt(KEY_ORG_ID, -1)

    override fun getUserRole() = prefs.getString(KEY_ROLE, null)

    override fun hasCachedData() = loaded.get()

    companion object {
        const val PREFS = "session"
        const val KEY_BASE_URL = "api_base_url"
        const val KEY_TOKEN = "auth_token"
        const val KEY_ORG_ID = "org_id"
        const val KEY_ROLE = "user_role"
    }
}
