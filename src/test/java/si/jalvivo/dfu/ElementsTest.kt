/*
 * Robolectric tests for two shared UI elements, each drawn on MainActivity by replacing its
 * content through show. The dialog test records every answer its callback receives. The resize
 * test reads back the font size each AutoResizeText was laid out with. Native graphics mode makes
 * the text be measured as drawn, and the fit checks depend on those measurements.
 */
package si.jalvivo.dfu

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.test.espresso.Espresso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import si.jalvivo.dfu.ui.elements.AutoResizeText
import si.jalvivo.dfu.ui.elements.DialogElement
import si.jalvivo.dfu.ui.elements.FontSizeRange

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ElementsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * setContent must run on the main thread, hence runOnUiThread. It replaces whatever screen
     * MainActivity had composed.
     */
    private fun show(content: @Composable () -> Unit) = compose.runOnUiThread { compose.activity.setContent(content = content) }

    @Test
    fun dialogReportsYesAsTrueAndNoOrADismissalAsFalse() {
        val answers = mutableListOf<Boolean>()
        show { DialogElement("Start the update?") { answers += it } }
        compose.onNodeWithText("Yes").performClick()
        compose.onNodeWithText("No").performClick()
        // Back dismisses the dialog, and the callback receives that as a third answer, false.
        Espresso.pressBack()
        assertEquals(listOf(true, false, false), answers)
    }

    @Test
    fun autoResizeTextShrinksByStepsUntilItFitsButNotBelowMin() {
        val range = FontSizeRange(min = 10.sp, max = 30.sp, step = 4.sp)
        val long = "A firmware update for every device ".repeat(2)
        val endless = "A firmware update for every device ".repeat(40)
        show {
            Column {
                Box(Modifier.size(200.dp, 60.dp)) { AutoResizeText("Short", range) }
                Box(Modifier.size(200.dp, 60.dp)) { AutoResizeText(long, range) }
                Box(Modifier.size(200.dp, 60.dp)) { AutoResizeText(endless, range) }
            }
        }
        fun fontSize(text: String): Float {
            val layouts = mutableListOf<TextLayoutResult>()
            // The GetTextLayoutResult action fills the list with the layout the text node last
            // used. That layout's style holds the font size that was chosen.
            compose.onNodeWithText(text).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
            return layouts.single().layoutInput.style.fontSize.value
        }
        assertEquals(30f, fontSize("Short"))
        val shrunk = fontSize(long)
        // Pins only the steps, not one exact size. Starting at 30 and shrinking by 4, the allowed
        // values are 26, 22, 18, 14 and 10.
        assertTrue("$shrunk", shrunk in 10f..26f && (30f - shrunk) % 4f == 0f)
        // Text that cannot fit at any size stops at min, 10, instead of shrinking further.
        assertEquals(10f, fontSize(endless))
    }
}
