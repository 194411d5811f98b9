package data

import co.classplus.app.data.model.base.BaseResponse
import co.classplus.app.data.model.freeresources.ResponseData
import co.classplus.app.data.model.freeresources.TestFolderListItem
import co.classplus.app.data.model.student.dashboard.StudentBatchTestModel
import co.classplus.app.data.model.student.dashboard.StudentDashboardModel
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiHelper {
    @GET("students/dashboard")
    fun getStudentDashboard(@Header(TOKEN) token: String?, @Query("orgId") orgId: Int?): Single<StudentDashboardModel>

    @GET("students/batches/{batchCode}/tests")
    fun getBatchTests(
        @Header(TOKEN) token: String?,
        @Path("batchCode") batchCode: String?,
        @Query("orgId") orgId: Int?
    ): Single<StudentBatchTestModel>

    @GET("free-tests")
    fun getTestFolder(
        @Header(TOKEN) token: String?,
        @Query("folderId") folderId: String,
        @Query("type") type: String,
        @Query("search") search: String?,
        @Query("sortBy") sortBy: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): Single<BaseResponse<ResponseData>>

    @DELETE("free-tests/{id}")
    fun deleteTest(@Header(TOKEN) token: String?, @Path("id") id: String?): Single<BaseResponse<Any>>

    @DELETE("free-tests/folders/{id}")
    fun deleteTestFolder(@Header(TOKEN) token: String?, @Path("id") id: String?): Single<BaseResponse<Any>>

    @PATCH("free-tests/folders/{id}")
    fun renameTestFolder(@Header(TOKEN) token: String?, @Path("id") id: String?, @Body body: Map<String, String>): Single<BaseResponse<Any>>

    @GET("free-tests/share/{id}")
    fun getShareUrl(@Header(TOKEN) token: String?, @Path("id") sharedTestId: String): Single<BaseResponse<String>>

    @GET("free-tests/importable")
    fun getImportableTests(@Header(TOKEN) token: String?): Single<BaseResponse<ArrayList<TestFolderListItem>>>

    @POST("free-tests/import")
    fun importTest(@Header(TOKEN) token: String?, @Body body: Map<String, String?>): Single<BaseResponse<Any>>

    @PATCH("free-tests/{id}/timeline")
    fun updateTestTimeline(@Header(TOKEN) token: String?, @Path("id") id: String?, @Body body: Map<String, Long?>): Single<BaseResponse<Any>>

    companion object {
        const val TOKEN = "x-access-token"
    }
}

interface DataManager : ApiHelper {
    fun getAuthToken(): String?
    fun getOrganisationId(): Int
    fun getUserRole(): String?
    fun hasCachedData(): Boolean
}
