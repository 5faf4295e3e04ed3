/*
 * Renders one firmware entry as a card row. The trailing control and the tap behaviour depend on
 * data.status, and user actions are reported through the click callback as a FirmwareEvent plus
 * the same FirmwareData. The card holds no state of its own, so the caller must pass a new
 * FirmwareData with updated status or progress to change what is shown. SUCCESS shows a chevron
 * and makes the row choosable, IDLE or ERROR shows a download button, and PROGRESS shows a
 * spinner. A thin bar under the row shows data.progress for every status except IDLE.
 */
package si.jalvivo.dfu.views.cards

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import si.jalvivo.dfu.R
import si.jalvivo.dfu.data.FirmwareData
import si.jalvivo.dfu.data.FirmwareEvent
import si.jalvivo.dfu.data.StatusDownload
import si.jalvivo.dfu.ui.elements.ButtonElement

@Composable
fun FirmwareCard(data: FirmwareData, click: (event: FirmwareEvent, data: FirmwareData) -> Unit) {
    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp)
        .padding(top = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start) {
        // The row always accepts taps, with no ripple, but onClick checks the status at tap time.
        // Only a SUCCESS card emits CHOSE, so taps on any other card do nothing.
        Row(modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = MutableInteractionSource(),
                indication = null,
                onClick = { if (data.status == StatusDownload.SUCCESS) click.invoke(FirmwareEvent.CHOSE, data) }
            ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically)
        {
            // The weight of 1f gives the icon and text whatever width the trailing slot leaves. A
            // long title is then cut off instead of pushing the chevron or button out of the row.
            Row(modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically) {

                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .background(
                            colorResource(R.color.mainOrange),
                            shape = RoundedCornerShape(10.dp)
                        ), contentAlignment = Alignment.Center
                ) {
                    Icon(
                        painterResource(R.drawable.ic_download), null, tint = Color.White
                    )
                }

                Column(horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The title and version are joined here, so title "Test" with version "1.0"
                    // reads "Test v.1.0". The text stays on one line and ends in an ellipsis when
                    // it is too long.
                    Text(text = "${data.title} v.${data.version}", style = TextStyle(
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                    ), maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(data.date, style = TextStyle(
                        color = Color.Gray,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium
                    ))
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            if (data.status == StatusDownload.SUCCESS) {
                Image(painterResource(R.drawable.ic_chevron_right), null)
            } else {
                // The fixed 86 dp width keeps the trailing slot the same size whether it holds the
                // button or the spinner. Without it, the text column would shift when the status
                // moves from IDLE to PROGRESS. A status not checked below leaves the slot empty.
                Box(
                    modifier = Modifier.requiredWidth(86.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // ERROR shows the same button as IDLE, so after a failure the user can tap
                    // again and send another DOWNLOAD event.
                    if (data.status == StatusDownload.IDLE || data.status == StatusDownload.ERROR) {
                        ButtonElement(
                            Modifier.width(86.dp), TextStyle(fontSize = 12.sp),
                            stringResource(R.string.firmware_btn), PaddingValues(horizontal = 8.dp, vertical = 6.dp)
                        ) { click.invoke(FirmwareEvent.DOWNLOAD, data) }
                    }
                    if (data.status == StatusDownload.PROGRESS) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = colorResource(id = R.color.mainGray)
                        )
                    }
                }
            }
        }

        // data.progress is read as a fraction, so 0.5f fills half the bar. An alpha of 0 hides the
        // bar while IDLE but keeps its 1 dp height, which keeps the card height the same in every
        // state.
        LinearProgressIndicator(
            progress = data.progress,
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .alpha(if (data.status != StatusDownload.IDLE) 1f else 0f),
            color = colorResource(id = R.color.mainOrange),
            trackColor = colorResource(id = R.color.mainGray)
        )
    }
}

/**
 * The preview uses the SUCCESS state with a callback that does nothing, so it shows the chevron
 * variant. Because progress is 0, the bar is visible but empty.
 */
@Preview
@Composable
fun FirmwareCardPreview() =
    FirmwareCard(FirmwareData(title = "Test", date = "20.05.2023", version = "1.0", name = "file", path = "path/file", status = StatusDownload.SUCCESS, progress = 0.0f)) { _, _-> }
