/*
 * Nullable response shapes. A dashboard with total tests and batches is exposed through
 * getStudentDashboard, and a list of batch tests supplies the score and maxMarks that
 * TestsChartHelper turns into percentages.
 */
package co.classplus.app.data.model.student.dashboard

import co.classplus.app.data.model.base.BatchBaseModel

class StudentDashboardModel(private val data: StudentDashboard?) {
    fun getStudentDashboard() = data
}

class StudentDashboard(val totalTests: Int?, val batchList: ArrayList<BatchBaseModel>?)

class StudentBatchTestModel(val testsList: ArrayList<StudentBatchTest>?)

class StudentBatchTest(val name: String?, val testType: Int?, val testDate: String?, val score: Int?, val maxMarks: Int?)
