/*
 * Robolectric screen test that calls launch with a role and tab taken from system properties,
 * prints every visible non-blank text, and saves a PNG of the window to target/screen.png.
 */
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Native graphics mode lets draw render real pixels into the bitmap.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : ScreenTest() {

    /**
     * Walks the view tree depth first and skips any view that is not shown, along with its
     * children, so only visible texts are listed, in layout order.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun start() {
        // The role defaults to student and the tab to 0; a non-numeric tab property throws.
        launch(System.getProperty("role") ?: "student", System.getProperty("tab")?.toInt() ?: 0)
        val root = activity.window.decorView
        println(texts(root).joinToString("\n", "--- On screen ---\n"))
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
