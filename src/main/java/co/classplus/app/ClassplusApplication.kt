/*
 * Stores the application instance in a static context on startup; reading it before onCreate
 * throws, because it is lateinit.
 */
package co.classplus.app

import android.app.Application
import android.content.Context

class ClassplusApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
    }

    companion object {
        lateinit var context: Context
    }
}
