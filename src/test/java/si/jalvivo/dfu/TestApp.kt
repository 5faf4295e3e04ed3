/*
 * Shared plumbing for the Robolectric tests. Tests launch the app as the launcher would, and grant
 * the Bluetooth permissions through Robolectric's shadow of the application. They can wait up to
 * five seconds for text to appear and read pixels from the drawn window. StorageFolders redirects
 * two system properties to a fresh temporary folder for each test.
 */
package si.jalvivo.dfu

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.rules.TemporaryFolder
import org.robolectric.Shadows.shadowOf

val app: Application get() = ApplicationProvider.getApplicationContext()

fun grantBluetooth() = shadowOf(app).grantPermissions(
    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
)

/**
 * Going through the launcher intent also requires the manifest to declare a launcher activity; the
 * !! fails the test if none is found.
 */
fun launchApp(): ActivityScenario<MainActivity> =
    ActivityScenario.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

/** What the activity's window shows, drawn for real (needs @GraphicsMode(NATIVE)). */
fun ActivityScenario<MainActivity>.screen(): Bitmap {
    lateinit var bitmap: Bitmap
    onActivity {
        val view = it.window.decorView
        // Sized from the decor view's current layout, so call it only after the window has been
        // laid out; a zero width or height makes createBitmap throw.
        bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
    }
    return bitmap
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(5_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** The storage stand-in's bucket and the app's download folder for one test; java.io.tmpdir is restored after. */
class StorageFolders : TemporaryFolder() {
    lateinit var bucket: File
    lateinit var downloads: File
    private val tmpdir = System.getProperty("java.io.tmpdir")

    override fun before() {
        super.before()
        bucket = newFolder("bucket")
        downloads = newFolder("downloads")
        // Set in before, which runs ahead of each test's @Before and launch, so both paths are in
        // place before the app starts.
        System.setProperty("firebase.storage.dir", bucket.path)
        System.setProperty("java.io.tmpdir", downloads.path)
    }

    override fun after() {
        System.setProperty("java.io.tmpdir", tmpdir)
        super.after()
    }
}
