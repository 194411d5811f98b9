package co.classplus.app.ui.base

enum class LoadStatus { LOADING, SUCCESS, ERROR }

class Resource<T>(val status: LoadStatus, val data: T? = null)
