/*
 * Hosts the app's whole UI as one Compose navigation graph that routes between onboarding, the
 * tutorial, the firmware list, a firmware's devices and a device's logs. onCreate creates the DFU
 * notification channel, starts the ConnectViewModel listener and picks the start screen from
 * checkPerm before any UI is set, so a user who already granted the permissions lands straight on
 * the firmware list. Both view models are scoped to the activity, so every page works on the same
 * StorageViewModel and ConnectViewModel. DEVICES and LOGS receive a firmware id or a device
 * address as a route segment, and onDestroy stops the listener that onCreate started.
 */
package si.jalvivo.dfu

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import no.nordicsemi.android.dfu.DfuServiceInitiator
import si.jalvivo.dfu.data.Screen
import si.jalvivo.dfu.data.StatusBLType
import si.jalvivo.dfu.extensions.appSettings
import si.jalvivo.dfu.ui.elements.TopBarElement
import si.jalvivo.dfu.ui.elements.TopBarSmallElement
import si.jalvivo.dfu.utils.setShowPerReq
import si.jalvivo.dfu.viewModels.ConnectViewModel
import si.jalvivo.dfu.viewModels.StorageViewModel
import si.jalvivo.dfu.views.DFUView
import si.jalvivo.dfu.views.DevicesView
import si.jalvivo.dfu.views.OnbView
import si.jalvivo.dfu.views.TutorialView

class MainActivity : ComponentActivity() {
    private val connectViewModel: ConnectViewModel by viewModels()
    private val storageViewModel: StorageViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DfuServiceInitiator.createDfuNotificationChannel(this)
        connectViewModel.startListener(this)
        // Read once for each onCreate. While the activity runs, a change in the permissions moves
        // the user on only through the permission callback or the ONB resume effect.
        val start = if (connectViewModel.checkPerm()) Screen.DFU else Screen.ONB

        setContent {
            val navController = rememberNavController()
            // Shared by the permission callback and the ONB resume effect. popUpTo ONB inclusive
            // drops onboarding from the back stack, so Back from the tutorial cannot return to it.
            // launchSingleTop keeps a second call, say a callback followed by a resume, from
            // stacking a second tutorial.
            val openTutorial = {
                navController.navigate(Screen.TUTORIAL.name) {
                    popUpTo(Screen.ONB.name) { inclusive = true }
                    launchSingleTop = true
                }
            }
            // Moves on only when every requested permission came back granted; a partial or full
            // refusal leaves the user on onboarding.
            val permissionLauncher = rememberLauncherForActivityResult(
                ActivityResultContracts.RequestMultiplePermissions()
            ) { granted ->
                if (granted.values.all { it }) openTutorial()
            }

            // Each page is registered under toStringWithParams, while the navigate calls build
            // routes from the screen's name plus a path segment. The two forms must agree or
            // navigation will not find the page.
            NavHost(navController, startDestination = start.toStringWithParams()) {
                Screen.allPages.forEach { screen ->
                    composable(screen.toStringWithParams()) { entry ->
                        val title = screen.titleRes?.let { stringResource(it) } ?: ""
                        when (screen) {
                            Screen.ONB -> {
                                // Permissions granted in the system settings lead on once the app is back.
                                LifecycleResumeEffect(Unit) {
                                    if (connectViewModel.checkPerm()) openTutorial()
                                    onPauseOrDispose {}
                                }
                                OnbView { askPermissions ->
                                    if (askPermissions) {
                                        // Stored before the request is launched, so the flag stays
                                        // set whatever the user answers in the system dialog.
                                        appSettings.setShowPerReq(true)
                                        permissionLauncher.launch(bluetoothPermissions)
                                    } else {
                                        // Taken when OnbView passes false: it opens this app's
                                        // page in the system settings, where the permissions can
                                        // be granted by hand.
                                        startActivity(
                                            Intent(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", packageName, null)
                                            )
                                        )
                                    }
                                }
                            }

                            Screen.TUTORIAL -> TutorialView {
                                navController.navigate(Screen.DFU.name) {
                                    // Clears the whole back stack, so Back on the firmware list
                                    // leaves the app instead of returning to the tutorial or
                                    // onboarding.
                                    popUpTo(navController.graph.id) { inclusive = true }
                                }
                            }

                            Screen.DFU -> Column {
                                TopBarElement(title, R.drawable.ic_light) {
                                    // Pushes the tutorial on top of DFU. The tutorial's finish
                                    // callback then rebuilds the stack with a fresh DFU as its
                                    // only entry.
                                    navController.navigate(Screen.TUTORIAL.name)
                                }
                                DFUView(storageViewModel) {
                                    // Passes the chosen firmware's id as a path segment; DEVICES
                                    // reads it back from the entry's arguments under "id".
                                    navController.navigate("${Screen.DEVICES.name}/${it.id}")
                                }
                            }

                            Screen.DEVICES -> {
                                // remember keeps the lookup from running again on each
                                // recomposition. A missing argument is looked up as an empty
                                // string, and if the lookup yields null, nothing below is drawn.
                                val firmware = remember {
                                    storageViewModel.findFirmwareById(entry.arguments?.getString("id") ?: "")
                                }
                                // Runs once when the page enters composition. It asks the system
                                // to turn Bluetooth on but neither waits for the answer nor reads
                                // it.
                                LaunchedEffect(Unit) {
                                    if (connectViewModel.checkBluetooth() == StatusBLType.DISABLED) {
                                        startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                                    }
                                }
                                firmware?.let {
                                    DevicesView(connectViewModel, it) { address ->
                                        navController.navigate("${Screen.LOGS.name}/$address")
                                    }
                                }
                            }

                            Screen.LOGS -> Column {
                                // Null when the route carries no address. The filter then keeps
                                // only log entries whose deviceAddress is also null.
                                val address = entry.arguments?.getString("address")
                                TopBarSmallElement(title) { navController.popBackStack() }
                                LazyColumn(modifier = Modifier.padding(16.dp)) {
                                    // Log ids serve as the list's keys, so they must be unique
                                    // within the filtered list; the lazy list rejects duplicate
                                    // keys.
                                    items(connectViewModel.logs.filter { it.deviceAddress == address }, { it.id }) {
                                        Text(it.message)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on every destroy, configuration changes included, while the activity-scoped view models
     * survive those changes. Each new onCreate starts the listener again with the new activity.
     */
    override fun onDestroy() {
        connectViewModel.stopListener(this)
        super.onDestroy()
    }

    private companion object {
        /**
         * From Android 12 (API level 31, S), Bluetooth access needs the runtime SCAN and CONNECT
         * permissions. Earlier releases use the install-time BLUETOOTH and BLUETOOTH_ADMIN pair.
         */
        val bluetoothPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            arrayOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)
        }
    }
}
