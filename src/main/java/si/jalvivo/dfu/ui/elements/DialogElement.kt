/*
 * Shows a yes/no confirmation dialog and reports the choice through one boolean callback: true for
 * Yes, false for No or a dismiss request. The dialog never hides itself, so the caller must stop
 * composing it once the callback runs. The caller supplies only the message text; both button
 * labels are fixed.
 */
package si.jalvivo.dfu.ui.elements

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import si.jalvivo.dfu.R

/**
 * The AlertDialog overload that takes a custom content lambda is experimental in Material 3, which
 * is why the opt-in is needed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DialogElement(desc: String, onEvent:(Boolean) -> Unit) {
    AlertDialog(
        onDismissRequest = { onEvent(false) }
    ) {
        // Background and border use the same 14.dp rounded shape so the outline follows the
        // rounded fill; the border colour literal is reused for both dividers.
        Column(
            modifier = Modifier
                .background(
                    color = colorResource(id = R.color.white),
                    shape = RoundedCornerShape(14.dp)
                )
                .border(
                    width = 1.dp,
                    color = Color(0x5C3C3C43),
                    shape = RoundedCornerShape(14.dp)
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = desc,
                modifier = Modifier
                    .padding(start = 16.dp, end = 16.dp, top = 19.dp, bottom = 17.dp),
                style = TextStyle(
                    fontSize = 17.sp,
                    lineHeight = 22.sp,
                    textAlign = TextAlign.Center,
                    fontWeight = FontWeight.SemiBold
                )
            )

            // This full-width horizontal rule separates the message from the button row.
            Divider(
                color = Color(0x5C3C3C43)
            )

            // The row has a fixed 44.dp height because the vertical divider's fillMaxHeight is
            // measured against it; without this height the divider's size would depend on the
            // buttons instead.
            Row(
                modifier = Modifier.height(44.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons use weight(1f), so they split the width left after the 1.dp divider
                // equally.
                TextButton(
                    onClick = { onEvent(true) },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = Color.Black
                    ),
                ) {
                    Text(
                        text = "Yes",
                        style = TextStyle(
                            fontWeight = FontWeight.Normal,
                            lineHeight = 22.sp,
                            fontSize = 17.sp,
                        )
                    )
                }

                Divider(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(1.dp),
                    color = Color(0x5C3C3C43)
                )

                // No is set semi-bold in its own colour, while Yes is normal weight in black,
                // which makes No the emphasised choice.
                TextButton(
                    onClick = { onEvent(false) },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = Color(0xFF007AFF)
                    ),
                ) {
                    Text(
                        text = "No",
                        style = TextStyle(
                            fontWeight = FontWeight.SemiBold,
                            lineHeight = 22.sp,
                            fontSize = 17.sp,
                        )
                    )
                }
            }
        }
    }
}

@Preview(showBackground = false)
@Composable
fun DialogElementPreview() {
    // The preview passes a no-op callback, so tapping either button in the preview does nothing.
    DialogElement(desc = "test", onEvent = {})
}
