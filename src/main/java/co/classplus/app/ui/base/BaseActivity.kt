package co.classplus.app.ui.base

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import co.classplus.app.R
import co.classplus.app.di.ActivityComponent
import co.classplus.app.di.ActivityModule
import co.classplus.app.di.DaggerActivityComponent
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

open class BaseActivity : AppCompatActivity() {
    val activityComponent: ActivityComponent by lazy {
        DaggerActivityComponent.builder().activityModule(ActivityModule(this)).build()
    }
    val dataManager by lazy { activityComponent.dataManager() }
    private val disposables = CompositeDisposable()

    /** Runs a call through the data layer; a failure shows its message. */
    fun <T : Any> call(single: Single<T>, onSuccess: (T) -> Unit) {
        val schedulers = activityComponent.schedulerProvider()
        disposables.add(single.subscribeOn(schedulers.io()).observeOn(schedulers.ui()).subscribe(onSuccess) {
            Toast.makeText(this, it.message, Toast.LENGTH_LONG).show()
        })
    }

    /** The screen's one action: on success it closes with RESULT_OK. */
    fun submit(single: Single<*>) = call(single) {
        setResult(RESULT_OK)
        finish()
    }

    fun field(hint: Int, value: String?) = EditText(this).apply {
        setHint(hint)
        setText(value)
    }

    /** A form: the given views and a Save button. */
    fun form(vararg views: View, onSave: () -> Unit) = setContentView(LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(48, 48, 48, 48)
        views.forEach { addView(it) }
        addView(Button(context).apply {
            setText(R.string.save)
            setOnClickListener { onSave() }
        })
    })

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
