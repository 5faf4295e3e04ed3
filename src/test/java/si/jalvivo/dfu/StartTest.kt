/*
 * Launches the app with no permission granted and checks that MainActivity opens on onboarding,
 * with its description and NEXT showing. It then draws the window and saves that drawing, which
 * works only under native graphics mode. The quality argument of 100 is ignored for PNG, a
 * lossless format.
 */
package si.jalvivo.dfu

import android.graphics.Bitmap
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The app's start: also the README's start command, which saves target/start-screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun launcherStartsMainActivityOnTheOnboarding() {
        val scenario = launchApp()
        scenario.onActivity { assertEquals(MainActivity::class.java, it.javaClass) }
        compose.onNodeWithText(app.getString(R.string.onb_desc)).assertIsDisplayed()
        compose.onNodeWithText("NEXT").assertIsDisplayed()

        // The path is relative to the test's working directory, and the target folder must already
        // exist or opening the stream throws.
        File("target/start-screen.png").outputStream().use {
            scenario.screen().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
