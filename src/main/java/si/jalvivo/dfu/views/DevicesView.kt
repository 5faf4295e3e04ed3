/*
 * Shows a pull-to-refresh list of the devices held by ConnectViewModel, scanning only while the
 * view is in composition. Each device card routes its event either to the actionLogs callback,
 * which gets the device address, or to the view model as an update of that device with the given
 * firmware. A full-screen fireworks Lottie animation plays while viewModel.completed is true and
 * reports to the view model when it reaches its last frame. The preview builds the view model from
 * the local ViewModelStoreOwner and passes sample firmware data.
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
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition

import si.jalvivo.dfu.R
import si.jalvivo.dfu.data.DeviceEvent
import si.jalvivo.dfu.data.FirmwareData
import si.jalvivo.dfu.data.StatusDownload
import si.jalvivo.dfu.viewModels.ConnectViewModel
import si.jalvivo.dfu.views.cards.DeviceCard

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun DevicesView(viewModel: ConnectViewModel, firmwareData: FirmwareData, actionLogs: (String) -> Unit){
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.anim_fireworks))
    // The second argument is isPlaying, so the animation only advances while
    // viewModel.completed.value is true; progress runs from 0f to 1f.
    val progress by animateLottieCompositionAsState(composition, viewModel.completed.value)
    var refreshing by remember { mutableStateOf(false) }
    // A pull gesture calls viewModel.clear(); the refreshing flag is set and reset inside the same
    // callback.
    val pullRefreshState = rememberPullRefreshState(refreshing, onRefresh = {
        refreshing = true
        viewModel.clear()
        refreshing = false
    })

    // Tell the view model once the fireworks animation has played to the end
    LaunchedEffect(progress){
        // The effect is keyed on progress, so it restarts on every frame change, and this check
        // passes only on the frame where progress is exactly 1f.
        if (progress == 1f){
            viewModel.updateStateAnim()
        }
    }

    // Keyed on Unit, so scanning starts once when the view enters composition and stops in
    // onDispose when it leaves, not on each recomposition.
    DisposableEffect(Unit) {
        viewModel.startScan()
        onDispose {
            viewModel.stopScan()
        }
    }

    Box(modifier = Modifier
        .fillMaxSize()
        .pullRefresh(pullRefreshState)) {
        Column(modifier = Modifier
            .fillMaxSize()
            .padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(text = stringResource(R.string.devices_desc), style = TextStyle(
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal
            ))
            Box(modifier = Modifier.fillMaxSize().padding(vertical = 16.dp), contentAlignment = Alignment.Center){
                LazyColumn(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally){
                    // Keying by address keeps each card's identity when the list changes; Compose
                    // rejects duplicate keys, so two devices with the same address in the list
                    // would fail here.
                    items(viewModel.devices, key = {
                        it.address
                    }){device ->
                        DeviceCard(device) {
                            // Only LOGS goes to the caller; every other DeviceEvent starts an
                            // update of this device with firmwareData.
                            when(it){
                                DeviceEvent.LOGS -> actionLogs(device.address)
                                else -> viewModel.update(firmwareData, device)
                            }
                        }
                    }
                }
            }
        }
        // Aligned to the top of the outer Box, so it sits above the column while a pull is in
        // progress.
        PullRefreshIndicator(refreshing, pullRefreshState, Modifier.align(Alignment.TopCenter))
        // Drawn last in the Box, so the animation covers the list and indicator, stretched to fill
        // the whole area.
        LottieAnimation(
            composition = composition,
            progress = {progress},
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
    }
}

@Preview
@Composable
fun DevicesViewPreview(){
    // Preview needs a ViewModelStoreOwner to create the view model; without one, checkNotNull
    // throws with this message.
    val owner: ViewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    val viewModel = ViewModelProvider(owner)[ConnectViewModel::class.java]
    DevicesView(viewModel,
        actionLogs = {}, firmwareData = FirmwareData(title = "Test", date = "20.05.2023", version = "1.0", name = "file", path = "path/file", status = StatusDownload.IDLE, progress = 0f)
    )
}
