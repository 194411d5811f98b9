package testdashboard

import co.classplus.app.data.model.student.dashboard.StudentBatchTest
import co.classplus.app.data.model.student.dashboard.StudentDashboard
import mvp.MvpView

interface BatchTestsView : MvpView {
    fun showLoading()
    fun hideLoading()
    fun canRefresh(): Boolean
    fun showDashboard(dashboard: StudentDashboard?)
    fun showTests(list: ArrayList<StudentBatchTest>?)
}
