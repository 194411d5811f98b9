/*
 * Reuses the web view screen unchanged under a separate activity class.
 */
package co.classplus.app.ui.student.testdetails.givetest

import co.classplus.app.ui.student.cms.web.CMSWebviewActivity

class WebTestActivity : CMSWebviewActivity()
