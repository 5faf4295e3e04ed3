/*
 * Renders one device as a rounded grey Compose card and reports taps through a single callback as
 * DeviceEvent values: a tap anywhere on the card sends CHOSE, and the logs button sends LOGS. The
 * header row always shows a badge, the device's name and address, and a description. While the
 * device's DFUState is not NONE, the card also shows the progress percentage, a list of every DFU
 * state and the logs button. DeviceStateRow draws each entry of that list and asks the entry for
 * its dot colour relative to the device's current state.
 */
package si.jalvivo.dfu.views.cards

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import si.jalvivo.dfu.R
import si.jalvivo.dfu.data.DFUState
import si.jalvivo.dfu.data.DeviceData
import si.jalvivo.dfu.data.DeviceEvent
import si.jalvivo.dfu.ui.elements.ButtonElement

@Composable
fun DeviceCard(
    device: DeviceData, click: ((DeviceEvent) -> Unit)
) {
    // This source goes to clickable with indication set to null, so tapping the card shows no
    // ripple or press highlight.
    val source = MutableInteractionSource()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(interactionSource = source, indication = null, onClick = { click(DeviceEvent.CHOSE) })
            .background(colorResource(R.color.gray95), shape = RoundedCornerShape(10.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "I", modifier = Modifier
                    .size(24.dp)
                    .background(color = colorResource(R.color.mainOrange), CircleShape),
                textAlign = TextAlign.Center,
                style = TextStyle(Color.White, fontSize = 16.sp, fontWeight = FontWeight.Normal)
            )
            // Weight 1f gives this text column all the row width left after the 24dp badge and the
            // 40dp percentage, so a long name squeezes the text rather than the other items.
            Column(
                modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // A name "Tag" with address "AA:BB" shows as "Tag-AA:BB", and maxLines 1 keeps it
                // to a single line however long the pair is.
                Text(
                    text = device.name + "-" + device.address, maxLines = 1, style = TextStyle(
                        fontSize = 16.sp, fontWeight = FontWeight.Medium
                    )
                )
                Text(
                    text = stringResource(R.string.device_ins_desc), style = TextStyle(
                        color = colorResource(R.color.gray50), fontSize = 14.sp
                    )
                )
            }
            // The percentage appears only after the state leaves NONE; a progress of 42 shows
            // "42%", right-aligned within its fixed 40dp width.
            if (device.state != DFUState.NONE) {
                Text(
                    text = device.progress.toString() + "%", modifier = Modifier.width(40.dp), textAlign = TextAlign.End, style = TextStyle(
                        fontSize = 16.sp, fontWeight = FontWeight.Medium
                    )
                )

            }
        }
        // This uses the same NONE check as the percentage, so a device with no DFU activity shows
        // only the header row.
        if (device.state != DFUState.NONE) {
            Spacer(modifier = Modifier.height(24.dp))
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // One row is drawn for each entry of allDFUState in that list's order, and each
                // row compares its own entry with the device's current state.
                for (state in DFUState.allDFUState) {
                    DeviceStateRow(device.state, state)
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // The fixed 55 by 24dp size and small padding keep the button compact at the right
                // end of its row.
                ButtonElement(
                    modifier = Modifier
                        .width(55.dp)
                        .height(24.dp), textStyle = TextStyle(fontSize = 12.sp), text = stringResource(R.string.logs_title), contentPadding = PaddingValues(horizontal = 12.dp, vertical = 2.dp)
                ) {
                    click(DeviceEvent.LOGS)
                }
            }
        }
    }
}

/**
 * Picks the dot colour by calling item.colorRes(active), so the colour depends on both this row's
 * state and the device's current one; the label is item's toString() in lower case.
 */
@Composable
private fun DeviceStateRow(active: DFUState, item: DFUState) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(12.dp)
                .background(
                    color = colorResource(item.colorRes(active)), shape = CircleShape
                )
        )
        Text(
            text = item.toString().lowercase(),
            style = TextStyle(
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            )
        )
    }
}

@Preview(showBackground = true)
@Composable
fun DeviceCardPreview() {
}
