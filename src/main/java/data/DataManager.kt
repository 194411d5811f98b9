/*
 * Defines the Retrofit REST interface and a data manager that adds session values read from
 * SharedPreferences. AppDataManager builds its Retrofit client in default constructor arguments
 * and delegates every ApiHelper call to it. Callers therefore get Rx Singles and token,
 * organisation, role, permission and help-video lookups from one object. An OkHttp interceptor
 * sets a shared AtomicBoolean on the first successful response, and hasCachedData reports that
 * flag.
 */
package data

import android.content.Context
import android.content.SharedPreferences
import co.classplus.app.R
import co.classplus.app.data.model.base.BaseResponse
import co.classplus.app.data.model.freeresources.ResponseData
import co.classplus.app.data.model.freeresources.TestFolderListItem
import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.data.model.student.TestLinkModel
import co.classplus.app.data.model.student.dashboard.StudentBatchTestModel
import co.classplus.app.data.model.student.dashboard.StudentDashboardModel
import co.classplus.app.data.model.timetable.EventsPage
import co.classplus.app.data.network.retrofit.RxErrorHandlingCallAdapterFactory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Single
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*

interface ApiHelper {
    // Every endpoint sends the auth token in the x-access-token header; Retrofit leaves the header
    // off when the token is null.
    @GET("students/dashboard")
    fun getStudentDashboard(@Header(TOKEN) token: String?, @Query("orgId") orgId: Int?): Single<StudentDashboardModel>

    // A null orgId leaves the query parameter off, while a null batchCode path value makes
    // Retrofit throw before any request.
    @GET("students/batches/{batchCode}/tests")
    fun getBatchTests(@Header(TOKEN) token: String?, @Path("batchCode") batchCode: String?, @Query("orgId") orgId: Int?): Single<StudentBatchTestModel>

    // Paged listing: offset and limit pick the page, and a null search leaves that query parameter
    // off.
    @GET("free-tests")
    fun getTestFolder(@Header(TOKEN) token: String?, @Query("folderId") folderId: String, @Query("type") type: String, @Query("search") search: String?, @Query("sortBy") sortBy: String, @Query("offset") offset: Int, @Query("limit") limit: Int): Single<BaseResponse<ResponseData>>

    @DELETE("free-tests/{id}")
    fun deleteTest(@Header(TOKEN) token: String?, @Path("id") id: String?): Single<BaseResponse<Any>>

    @DELETE("free-tests/folders/{id}")
    fun deleteTestFolder(@Header(TOKEN) token: String?, @Path("id") id: String?): Single<BaseResponse<Any>>

    @PATCH("free-tests/folders/{id}")
    fun renameTestFolder(@Header(TOKEN) token: String?, @Path("id") id: String?, @Body body: Map<String, String>): Single<BaseResponse<Any>>

    // The share link comes back as the response's data string.
    @GET("free-tests/share/{id}")
    fun getShareUrl(@Header(TOKEN) token: String?, @Path("id") sharedTestId: String): Single<BaseResponse<String>>

    @GET("free-tests/importable")
    fun getImportableTests(@Header(TOKEN) token: String?): Single<BaseResponse<ArrayList<TestFolderListItem>>>

    @POST("free-tests/import")
    fun importTest(@Header(TOKEN) token: String?, @Body body: Map<String, String?>): Single<BaseResponse<Any>>

    @PATCH("free-tests/{id}/timeline")
    fun updateTestTimeline(@Header(TOKEN) token: String?, @Path("id") id: String?, @Body body: Map<String, Long?>): Single<BaseResponse<Any>>

    // A null date leaves the date parameter off; search, filters and mode are always sent as
    // given.
    @GET("timetable/events")
    fun getEvents(@Header(TOKEN) token: String?, @Query("date") date: String?, @Query("search") search: String, @Query("filters") filters: String, @Query("mode") mode: Int, @Query("offset") offset: Int, @Query("limit") limit: Int): Single<BaseResponse<EventsPage>>

    @DELETE("timetable/events/{id}")
    fun deleteEvent(@Header(TOKEN) token: String?, @Path("id") id: String?): Single<BaseResponse<Any>>

    @POST("timetable/events")
    fun createEvent(@Header(TOKEN) token: String?, @Body event: Map<String, String>): Single<BaseResponse<Any>>

    @PUT("timetable/events/{id}")
    fun updateEvent(@Header(TOKEN) token: String?, @Path("id") id: String?, @Body event: Map<String, String>): Single<BaseResponse<Any>>

    @GET("tests/{id}/link")
    fun getTestLink(@Header(TOKEN) token: String?, @Path("id") testId: String?): Single<TestLinkModel>

    // Unlike the other calls, this also sends a cms-token header.
    @GET("tests/{id}/instructions")
    fun getTestInstructions(@Header(TOKEN) token: String?, @Path("id") testId: String?, @Header("cms-token") cmsToken: String?): Single<BaseResponse<String>>

    companion object {
        // Header name used by every endpoint for the auth token.
        const val TOKEN = "x-access-token"
    }
}

/**
 * Combines the API with session accessors so one injected object serves both.
 */
interface DataManager : ApiHelper {
    fun getAuthToken(): String?
    fun getOrganisationId(): Int
    fun getUserRole(): String?
    fun getPermissions(): Set<String>
    fun getHelpVideos(): ArrayList<HelpVideoData>?
    fun hasCachedData(): Boolean
}

/**
 * Default arguments are evaluated in order, so prefs exists before the base URL is read from it,
 * and loaded exists before the interceptor captures it.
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

    // Returns -1 when no organisation is stored.
    override fun getOrganisationId() = prefs.getInt(KEY_ORG_ID, -1)

    override fun getUserRole() = prefs.getString(KEY_ROLE, null)

    // A missing set comes back empty, never null.
    override fun getPermissions(): Set<String> = prefs.getStringSet(KEY_PERMISSIONS, null).orEmpty()

    // Help videos are stored as a JSON array string; the TypeToken keeps the generic element type
    // for Gson. Returns null when nothing is stored.
    override fun getHelpVideos(): ArrayList<HelpVideoData>? = prefs.getString(KEY_HELP_VIDEOS, null)?.let {
        Gson().fromJson(it, object : TypeToken<ArrayList<HelpVideoData>>() {}.type)
    }

    // True once any request has succeeded since this manager was built.
    override fun hasCachedData() = loaded.get()

    companion object {
        // SharedPreferences file that holds the session keys below.
        const val PREFS = "session"
        const val KEY_BASE_URL = "api_base_url"
        const val KEY_TOKEN = "auth_token"
        const val KEY_ORG_ID = "org_id"
        const val KEY_ROLE = "user_role"
        const val KEY_PERMISSIONS = "permissions"
        const val KEY_HELP_VIDEOS = "help_videos"
    }
}
