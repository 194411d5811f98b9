package co.classplus.app.data.model.base

class BaseResponse<T>(val data: T?)
