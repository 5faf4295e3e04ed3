/*
 * Maps each icon to its drawable and draws it, with the enum constant's name, such as Close, as
 * its content description.
 */
package si.jalvivo.dfu.views

import androidx.annotation.DrawableRes
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import si.jalvivo.dfu.R

enum class DcIcons(@DrawableRes val res: Int) {
    Close(R.drawable.ic_xmark)
}

@Composable
fun DcIcon(icon: DcIcons) {
    Icon(painter = painterResource(icon.res), contentDescription = icon.name)
}
