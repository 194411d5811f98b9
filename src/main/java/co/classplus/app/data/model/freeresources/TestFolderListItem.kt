/*
 * Describes one row of the test folder list, with every field nullable; the adapter treats type
 * "folder" as a folder and anything else as a test. It is Serializable so that an item can travel
 * as an intent extra. ResponseData holds one page plus the server's total, which drives paging.
 */
package co.classplus.app.data.model.freeresources

import co.classplus.app.data.model.deeplink.CTAModel
import java.io.Serializable

class TestFolderListItem(
    val id: String?,
    val name: String?,
    val type: String?,
    val testCategory: String?,
    val epochStartTime: Long?,
    val epochEndTime: Long?,
    val noOfAttempts: Int?,
    val testURL: String?,
    val sharedTestid: String?,
    val testPreview: CTAModel?,
    val testStats: CTAModel?,
    val whatsappShare: CTAModel?
) : Serializable

class ResponseData(val testFolderList: ArrayList<TestFolderListItem>?, val total: Int?)
