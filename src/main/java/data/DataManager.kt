package data

import co.classplus.app.data.model.student.dashboard.StudentBatchTestModel
import co.classplus.app.data.model.student.dashboard.StudentDashboardModel
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Header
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

    companion object {
        const val TOKEN = "x-access-token"
    }
}

interface DataManager : ApiHelper {
    fun getAuthToken(): String?
    fun getOrganisationId(): Int
    fun hasCachedData(): Boolean
}
