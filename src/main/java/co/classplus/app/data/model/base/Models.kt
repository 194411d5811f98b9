/*
 * Shared base models. BatchBaseModel is parcelled as name then batchCode, and createFromParcel
 * must read them in that same order. BaseResponse wraps a nullable data payload, and TestBaseModel
 * carries a test id and name and is Serializable.
 */
package co.classplus.app.data.model.base

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class BatchBaseModel(val name: String?, val batchCode: String?) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(batchCode)
    }

    companion object CREATOR : Parcelable.Creator<BatchBaseModel> {
        override fun createFromParcel(source: Parcel) = BatchBaseModel(source.readString(), source.readString())
        override fun newArray(size: Int) = arrayOfNulls<BatchBaseModel>(size)
    }
}

class BaseResponse<T>(val data: T?)

open class TestBaseModel(val testId: String?, val name: String?) : Serializable {
    enum class TestDateType { UpComing, Live }
}
