package co.classplus.app.ui.base

import androidx.appcompat.app.AppCompatActivity
import co.classplus.app.di.ActivityComponent
import co.classplus.app.di.ActivityModule
import co.classplus.app.di.DaggerActivityComponent

open class BaseActivity : AppCompatActivity() {
    val activityComponent: ActivityComponent by lazy {
        DaggerActivityComponent.builder().activityModule(ActivityModule(this)).build()
    }
}
