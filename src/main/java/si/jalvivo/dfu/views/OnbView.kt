/*
 * Shows an onboarding screen with an image, a description, a main button and a text link, and lays
 * a bottom sheet over it when the main button is pressed. The sheet has two modes, chosen by
 * isPerReq, which starts from the app settings: a request mode and a problem mode that adds a
 * title. The image, description and button text switch to match the mode. Confirming the sheet
 * reports the mode to the caller through actionNext and moves a request-mode screen into problem
 * mode, so a second confirmation takes the other path.
 */
package si.jalvivo.dfu.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import si.jalvivo.dfu.R
import si.jalvivo.dfu.extensions.appSettings
import si.jalvivo.dfu.ui.elements.BottomSheetElement
import si.jalvivo.dfu.ui.elements.ButtonElement
import si.jalvivo.dfu.utils.getShowPerReq

@Composable
fun OnbView(actionNext:(Boolean)->Unit) {
    val ctx = LocalContext.current

    // Uri handler
    val uriHandler = LocalUriHandler.current

    // BOOL VARS
    var showSheet by remember { mutableStateOf(false) }
    // Starts from getShowPerReq on the stored settings. Later changes made in this view stay in
    // this remembered state and are not written back from here.
    var isPerReq by remember { mutableStateOf(ctx.appSettings.getShowPerReq()) }

    // The sheet is emitted only while showSheet is true. The main button sets it, and every
    // dismiss clears it, whether or not the action was taken.
    if (showSheet) {

        // The button label follows the current mode, so it switches as soon as a confirmation
        // flips isPerReq.
        val btnTxt: String = if (!isPerReq) stringResource(R.string.perm_bl_req_btn) else
            stringResource(R.string.btn_settings)

        BottomSheetElement(
            sheetBtnTxt = btnTxt,
            dismiss = { isAction ->
                if (isAction) {
                    // The caller gets true from request mode and false from problem mode. For
                    // example, the first confirm with isPerReq false sends true and flips
                    // isPerReq, so the next confirm sends false.
                    actionNext(!isPerReq)

                    // This only ever moves from request to problem mode. Nothing in this view sets
                    // isPerReq back to false.
                    if (!isPerReq)
                        isPerReq = true

                }

                showSheet = false
            },
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Only problem mode shows a heading. In request mode the sheet begins with the
                // image.
                if(isPerReq)
                    Text(
                        text = stringResource(R.string.perm_bl_problem_title),
                        style = TextStyle(
                            color = Color.Black,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 32.sp,
                            textAlign = TextAlign.Center,
                        )
                    )

                // The image and the text below it are chosen by the same flag as the button label,
                // so all three always describe the same mode.
                Image(
                    painter = painterResource(if (!isPerReq) R.drawable.ic_bl_active else R.drawable.ic_bl_disable),
                    contentDescription = "image description",
                )
                Text(
                    text = if (!isPerReq) stringResource(R.string.perm_bl_req_desc) else stringResource(R.string.perm_bl_problem_desc),
                    style = TextStyle(
                        color = Color.Black,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Normal,
                        letterSpacing = 0.51.sp,
                        lineHeight = 24.sp,
                        textAlign = TextAlign.Center,
                    )
                )
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 32.dp, bottom = 8.dp, start = 16.dp, end = 16.dp),
        verticalArrangement = Arrangement.spacedBy(40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            modifier = Modifier.padding(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_cyrcle_bl),
                contentDescription = null,
            )
            Text(
                text = stringResource(R.string.onb_desc),
                style = TextStyle(
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Medium,
                    letterSpacing = 0.51.sp,
                    lineHeight = 24.sp,
                    textAlign = TextAlign.Center,
                ),
            )
        }
        // This weighted spacer takes all leftover height, which pins the button group to the
        // bottom. The top group stays just under the top padding.
        Spacer(modifier = Modifier.weight(1f))
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
               // Pressing this only opens the sheet. The caller hears nothing until the sheet is
               // confirmed.
               ButtonElement(
                   modifier = Modifier.fillMaxWidth().height(56.dp),
                   onClick =  { showSheet = true },
               )
            Row(
                horizontalArrangement = Arrangement.spacedBy(32.dp),
                verticalAlignment = Alignment.Top
            ) {
                ProvideTextStyle(
                    TextStyle(
                        lineHeight = 20.sp,
                        fontSize = 12.sp,
                        color = Color.Gray
                    )
                ) {
                    // Opens a fixed web page through the platform URI handler instead of moving to
                    // another step of this flow.
                    TextButton(
                        onClick = {
                            uriHandler.openUri("https://www.app-vendor.example/privacy-agreement")
                        },
                        content = {
                            Text(text = "Zasebnost in pogoji")
                        }
                    )
                }
            }

        }

    }
}

@Preview(showBackground = true)
@Composable
fun OnbViewPreview() {
    // The empty trailing lambda ignores the Boolean, so confirming the sheet in a preview only
    // changes the local state.
    OnbView {}
}
