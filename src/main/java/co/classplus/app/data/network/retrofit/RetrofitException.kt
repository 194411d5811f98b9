/*
 * Wraps Retrofit's RxJava2 call adapter so that a failing call's error reaches subscribers as a
 * RetrofitException. Its kind says what went wrong: HttpException gives HTTP, IOException gives
 * NETWORK, and anything else gives UNEXPECTED, with the original error kept as the cause.
 * BasePresenter.handleApiError branches on that kind.
 */
package co.classplus.app.data.network.retrofit

import io.reactivex.Single
import retrofit2.*
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.IOException
import java.lang.reflect.Type

class RetrofitException(message: String?, val kind: Kind, cause: Throwable?) :
    RuntimeException(message, cause) {

    enum class Kind { HTTP, NETWORK, UNEXPECTED }

    companion object {
        fun from(t: Throwable): RetrofitException = when (t) {
            is HttpException -> RetrofitException(t.message(), Kind.HTTP, t)
            is IOException -> RetrofitException(t.message, Kind.NETWORK, t)
            else -> RetrofitException(t.message, Kind.UNEXPECTED, t)
        }
    }
}

class RxErrorHandlingCallAdapterFactory : CallAdapter.Factory() {
    private val original = RxJava2CallAdapterFactory.create()

    @Suppress("UNCHECKED_CAST")
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returns null when the RxJava2 factory cannot handle the return type, so Retrofit moves
        // on to the next factory.
        val wrapped = original.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return object : CallAdapter<Any, Any> {
            override fun responseType(): Type = wrapped.responseType()
            override fun adapt(call: Call<Any>): Any =
                (wrapped.adapt(call) as Single<*>).onErrorResumeNext { e: Throwable -> Single.error(RetrofitException.from(e)) }
        }
    }
}
