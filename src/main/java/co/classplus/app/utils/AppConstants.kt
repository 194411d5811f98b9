package co.classplus.app.utils

object AppConstants {
    enum class TestType(val value: Int) { Offline(1), Online(2), PRO_PROFS(3) }
}
