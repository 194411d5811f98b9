package co.classplus.app.data.model.base

import java.io.Serializable

open class TestBaseModel : Serializable {
    enum class TestDateType { UpComing, Live }
}
