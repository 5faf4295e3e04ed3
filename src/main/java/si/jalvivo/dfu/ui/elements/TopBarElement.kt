/*
 * Draws two Compose top bars, each closed by a thin gray divider. One is a large left-aligned
 * title with an optional right-hand icon button. The other is a compact bar with a centered title
 * and an optional back chevron. Both are stateless: callers pass the title and click lambdas, and
 * the previews render each with sample text.
 */
package si.jalvivo.dfu.ui.elements

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import si.jalvivo.dfu.R

/**
 * The icon appears only when both iconRightRes and onClick are given, so passing just one of them
 * renders the title alone.
 */
@Composable
fun TopBarElement(
    title: String,
    @DrawableRes iconRightRes: Int? = null,
    onClick: (() -> Unit)? = null
) {
    Column {
        // SpaceBetween keeps the title at the start and the icon at the far end of the full-width
        // row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, top = 27.dp, end = 24.dp, bottom = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = title,
                style = TextStyle(
                    fontSize = 32.sp,
                    fontWeight = FontWeight.W700,
                    lineHeight = 38.sp
                )
            )
            // Both null checks smart-cast the values to non-null types, which IconButton and
            // painterResource need.
            if (onClick != null && iconRightRes != null) {
                // The size modifier fixes the button at 24dp, matching the icon rather than a
                // larger touch area.
                IconButton(onClick = onClick, modifier = Modifier.size(24.dp)) {
                    // A null contentDescription leaves this icon with no label for accessibility
                    // services.
                    Icon(
                        painter = painterResource(id = iconRightRes),
                        contentDescription = null
                    )
                }
            }
        }
        Divider(
            color = colorResource(id = R.color.gray20),
            modifier = Modifier.height(0.5.dp)
        )
    }
}

@Composable
fun TopBarSmallElement(
    title: String,
    onBack: (() -> Unit)? = null,
) {
    // The 47dp height holds the 45dp box plus the 0.5dp divider below it.
    Column(
        modifier = Modifier
            .height(47.dp)
    ) {
        // The Box stacks the back button and the title; CenterStart puts the button at the left
        // edge, vertically centered.
        Box(
            modifier = Modifier.height(45.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            if (onBack != null) {
                IconButton(onClick = onBack) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_chevron_left),
                        contentDescription = stringResource(id = R.string.btn_back)
                    )
                }
            }
            // The 32dp horizontal padding keeps the centered title clear of the overlapping back
            // button, and maxLines = 1 holds long titles to one line.
            Text(
                text = title,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp),
                maxLines = 1,
                style = TextStyle(
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.48.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 24.sp,
                )
            )
        }
        Divider(
            color = colorResource(id = R.color.gray20),
            modifier = Modifier.height(0.5.dp),
        )
    }
}

@Preview(showBackground = true)
@Composable
fun TopBarElementPreview() {
    val title = "Journal"
    // With no icon or click given, this preview shows only the title and divider.
    TopBarElement(
        title = title
    )
}

@Preview(showBackground = true)
@Composable
fun TopBarSmallElementPreview() {
    val title = "completed"
    // The empty onBack lambda is enough to make the back chevron appear in the preview.
    TopBarSmallElement(
        title = title,
        onBack = {}
    )
}
