/*
 * Renders one rounded Material 3 button with a single-line, upper-cased label. Callers must supply
 * onClick, while the label, padding and colors default to app resources.
 */
package si.jalvivo.dfu.ui.elements

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import si.jalvivo.dfu.R
import java.util.Locale

/**
 * The defaults call stringResource and colorResource, which only work inside composition, so they
 * are resolved each time this function composes.
 */
@Composable
fun ButtonElement(
    modifier: Modifier = Modifier,
    textStyle: TextStyle? = null,
    text: String = stringResource(id = R.string.btn_next),
    contentPadding: PaddingValues = PaddingValues(16.dp),
    colors: ButtonColors = ButtonDefaults.buttonColors(
        containerColor = colorResource(id = R.color.mainGray),
        contentColor = colorResource(id = R.color.white)
    ),
    onClick: () -> Unit,
) {
    // The corner radius is fixed at 10.dp and callers cannot override it.
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(10.dp),
        colors = colors,
        contentPadding = contentPadding
    ) {
        // Locale.ROOT keeps upper-casing the same on every device locale. merge lets any set
        // fields of textStyle override the 15sp size and 20sp line height, and a null textStyle
        // keeps both.
        Text(
            text = text.uppercase(Locale.ROOT),
            maxLines = 1,
            style = TextStyle(
                fontSize = 15.sp,
                lineHeight = 20.sp
            ).merge(textStyle)
        )
    }
}
