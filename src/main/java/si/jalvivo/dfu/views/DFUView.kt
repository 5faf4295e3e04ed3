/*
 * Shows a pull-to-refresh list of firmware cards driven by StorageViewModel's firmwares,
 * statusGlobal and message. A first composition with an empty list triggers getFirmwares, and
 * pulling down or tapping the retry button calls it again from a composition-bound coroutine
 * scope. Card clicks of type DOWNLOAD go to model.download, and every other type goes to the
 * caller's actionDetails callback.
 */
package si.jalvivo.dfu.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import si.jalvivo.dfu.data.FirmwareData
import si.jalvivo.dfu.data.FirmwareEvent
import si.jalvivo.dfu.data.StatusType
import si.jalvivo.dfu.viewModels.StorageViewModel
import si.jalvivo.dfu.views.cards.FirmwareCard

/**
 * Firmware list screen with pull-to-refresh.
 *
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun DFUView(model: StorageViewModel = StorageViewModel(), actionDetails: (FirmwareData) -> Unit) {
    val firmwares = model.firmwares
    val statusGlobal by model.statusGlobal
    val message by model.message
    val scope = rememberCoroutineScope()    // Compose coroutine scope
    // The refreshing flag is derived from statusGlobal, so the indicator spins exactly while the
    // model reports LOADING.
    val state = rememberPullRefreshState(statusGlobal == StatusType.LOADING, { scope.launch { model.getFirmwares() } })

    // Keyed on Unit, this runs once per entry into composition, and the isEmpty check skips the
    // fetch when the model already holds firmwares.
    LaunchedEffect(Unit) {
        if (firmwares.isEmpty()) model.getFirmwares()
    }

    Box(
        modifier = Modifier
            .pullRefresh(state)
            .fillMaxSize()
            .padding(vertical = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // While loading, no items are emitted, so old cards vanish until the fetch settles.
            if (statusGlobal != StatusType.LOADING)
                // Keying by firmware.id keeps each card's state with its firmware across reorders;
                // duplicate ids would make the lazy list throw.
                items(firmwares, { firmware: FirmwareData -> firmware.id }) { firmware ->
                    FirmwareCard(data = firmware, click = { type, data ->
                        if (type == FirmwareEvent.DOWNLOAD)
                            model.download(data)
                        else
                            actionDetails(data)
                    })
                }
        }

        // The error block appears only when status is ERROR and message is non-null, centred over
        // the list by the Box alignment.
        if (statusGlobal == StatusType.ERROR)
            message?.let {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(text = it)
                    TextButton(onClick = {
                        scope.launch {
                            model.getFirmwares()
                        }
                    }) {
                        Text("TRY AGAIN")
                    }
                }
            }

       // Drawn last so it sits on top of the list and error block.
       PullRefreshIndicator(statusGlobal == StatusType.LOADING, state, Modifier.align(Alignment.TopCenter))
    }
}

@Preview
@Composable
fun DFUViewPreview() {
    DFUView(actionDetails = { })
}
