/*
 * Response wrapper whose TestLink the timetable presenter passes to TimetableView.openTest.
 */
package co.classplus.app.data.model.student

class TestLinkModel(val data: TestLink?) {
    class TestLink(val url: String?, val onlineTestType: Int?, val isNative: Int?, val testId: String?, val cmsAccessToken: String?)
}
