package si.jalvivo.dfu.ui.elements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import si.jalvivo.dfu.R

/**
 * A modal bottom sheet with [content] above a button labelled [sheetBtnTxt]. The button calls
 * dismiss(true); any other dismissal, such as a swipe or a tap outside, calls dismiss(false).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomSheetElement(
    sheetBtnTxt: String,
    dismiss: (Boolean) -> Unit,
    content: @Composable () -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = { dismiss(false) },
        // Opens in full, so the button shows whatever the screen's height.
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = colorResource(id = R.color.white)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            content()
            ButtonElement(
                modifier = Modifier.fillMaxWidth().height(56.dp),
                text = sheetBtnTxt,
                onClick = { dismiss(true) }
            )
        }
    }
}
