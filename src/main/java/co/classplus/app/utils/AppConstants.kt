package co.classplus.app.utils

object AppConstants {
    enum class TestType(val value: Int) { Offline(1), Online(2), PRO_PROFS(3) }
    enum class SortType(val value: String) { CREATED_AT("createdAt"), NAME("name") }
    enum class UserType(val value: String) { TUTOR("tutor"), STUDENT("student"), PARENT("parent") }
}
