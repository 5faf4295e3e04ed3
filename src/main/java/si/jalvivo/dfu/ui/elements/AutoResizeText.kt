package si.jalvivo.dfu.ui.elements

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Composable that resizes [text] to fit container.
 * @param text string which required to fit into [modifier] container.
 * @param fontSizeRange range of the font size which depicts min and step size which will be used to shrink the [text] when it need to be rescaled to fit in to a [modifier] container and max size.
 * @param color [color][androidx.compose.ui.graphics.Color] to apply to the [text]. If [Color.Unspecified], and [style] has a [SpanStyle.color][androidx.compose.ui.text.SpanStyle.color]
 * it will be used. Otherwise [color][androidx.compose.ui.graphics.Color] will be black.
 * @param fontWeight the [FontWeight] of the [text].
 * @param letterSpacing the amount of space between each letter of [text].
 * @param textAlign the alignment of the [text] within the lines of the paragraph.
 * @param lineHeight line height for the [text] in [sp].
 * @param overflow how visual overflow should be handled.
 * @param softWrap whether the [text] should break at soft line breaks. If false, the glyphs in the [text] will be
 * measured as if there were no line breaks.
 * @param maxLines an optional maximum number of lines for the [text] to span, wrapping if necessary.
 * If the [text] has more than this many lines, it will be truncated according to [overflow] and [softWrap].
 * @param style style configuration for the [text] such as color, font, line height etc.
 */
@Composable
fun AutoResizeText(
    text: String,
    fontSizeRange: FontSizeRange,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontWeight: FontWeight? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = LocalTextStyle.current
) {
    // Starts at the largest size and only ever shrinks; the value is remembered across
    // recompositions and never grows back.
    val fontSizeValue = remember { mutableFloatStateOf(fontSizeRange.max.value) }
    val readyToDraw = remember { mutableStateOf(false) }

    Text(
        text = text,
        modifier = modifier.drawWithContent {
            // Text stays invisible while the font is still shrinking, so the user never sees the
            // oversized first layouts flicker.
            if (readyToDraw.value) {
                drawContent()
            }
        },
        color = color,
        fontSize = fontSizeValue.floatValue.sp,
        fontWeight = fontWeight,
        letterSpacing = letterSpacing,
        textAlign = textAlign,
        lineHeight = lineHeight,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        onTextLayout = { result ->
            @Suppress("CascadeIf")
            if (result.didOverflowHeight && !readyToDraw.value) {
                // Shrinks by one step per layout pass; each size change triggers recomposition and
                // a new layout, so the loop runs until the text fits or hits the minimum. Example:
                // max 20, step 2, min 12 gives tries at 18, 16, 14 and then stops at 12.
                val nextFontSizeValue = fontSizeValue.floatValue - fontSizeRange.step.value
                // Clamps to the minimum instead of going below it, and marks the text ready so the
                // loop ends even if it still overflows.
                if (nextFontSizeValue <= fontSizeRange.min.value) {
                    // Reached minimal size, there is still potential overflow but the text
                    // is as small as it is allowed to be
                    fontSizeValue.floatValue = fontSizeRange.min.value
                    readyToDraw.value = true
                } else {
                    fontSizeValue.floatValue = nextFontSizeValue
                }
            } else {
                // Reached when the text fits at the current size or has already been drawn once.
                readyToDraw.value = true
            }
        },
        style = style
    )
}
