/*
 * Declares the loads and date formatting the batch tests fragment calls.
 */
package testdashboard

import mvp.MvpPresenter

interface BatchTestsPresenter<V : BatchTestsView> : MvpPresenter<V> {
    fun loadDashboard()
    fun formatDate(date: String?): String
    fun loadBatchTests(batchCode: String?)
}
