/*
 * Robolectric tests of the devices page: finding boards by their advertisements, starting an
 * update, and showing its progress, errors, logs and completion. Setup puts the same firmware in
 * the bucket and in downloads, grants the permissions, turns Bluetooth on and opens that
 * firmware's devices page, so every test begins there with a scan running. advertise feeds scan
 * results built in the test to the app's active scans, and send posts the same broadcasts
 * DfuBaseService sends. assertSteps and burstShows judge the result from drawn pixels.
 */
package si.jalvivo.dfu

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import androidx.annotation.ColorRes
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.core.app.ActivityScenario
import si.jalvivo.dfu.dfu.DfuService
import java.io.File
import no.nordicsemi.android.dfu.DfuBaseService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import si.jalvivo.dfu.viewModels.ConnectViewModel

/**
 * Scanning and updating a device. Robolectric's Bluetooth shadows stand in for the devices, and the
 * DFU service's events are the broadcasts that DfuBaseService sends.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UpdateTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val folders = StorageFolders()

    private val adapter = BluetoothAdapter.getDefaultAdapter()
    private lateinit var firmware: File
    private lateinit var scenario: ActivityScenario<MainActivity>

    private val first = "AA:BB:CC:DD:EE:01"
    private val second = "AA:BB:CC:DD:EE:02"

    @Before
    fun openTheDevicesOfADownloadedFirmware() {
        // Written to both folders, so the card lists as downloaded and a tap opens the devices
        // page instead of offering DOWNLOAD.
        File(folders.bucket, "nrf52_1.0.3_secure.zip").writeText("zip")
        firmware = File(folders.downloads, "nrf52_1.0.3_secure.zip").apply { writeText("zip") }
        grantBluetooth()
        // Enabled, so the devices page does not ask to turn Bluetooth on.
        shadowOf(adapter).setEnabled(true)

        scenario = launchApp()
        compose.waitForText("nrf52 v.1.0.3")
        compose.onNodeWithText("nrf52 v.1.0.3").performClick()
        compose.onNodeWithText(app.getString(R.string.devices_desc)).assertIsDisplayed()
    }

    /** An advertisement of [serviceUuid], delivered to each running scan whose filter takes it. */
    private fun advertise(address: String, serviceUuid: Int = 0xFE59, name: String? = "Board") {
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setName(name)
        // A minimal advertisement: length 3, then AD type 0x03, the complete list of 16-bit
        // service UUIDs, then the UUID in little-endian order. For 0xFE59 the bytes are 3, 0x03,
        // 0x59, 0xFE.
        val record = byteArrayOf(3, 0x03, serviceUuid.toByte(), (serviceUuid shr 8).toByte())
        val result = ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0)
        for (scan in shadowOf(adapter.bluetoothLeScanner).activeScans) {
            // Delivered only to scans whose filters match the result, so an advertisement of
            // 0x180D reaches no callback at all.
            if (scan.scanFilters().any { it.matches(result) }) {
                scan.scanCallback()!!.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
            }
        }
        // Lets the list recompose with any new card before the caller asserts.
        compose.waitForIdle()
    }

    private fun send(action: String, address: String, extras: Intent.() -> Unit) {
        // Every event carries the device address, which picks the card or the log it belongs to;
        // extras adds the event's own data.
        val intent = Intent(action).putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, address).apply(extras)
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent)
        compose.waitForIdle()
    }

    /**
     * Steps and percentages travel the same way: either one of the library's PROGRESS_ constants
     * or a percentage such as 40, put in EXTRA_DATA.
     */
    private fun progress(address: String, value: Int) =
        send(DfuBaseService.BROADCAST_PROGRESS, address) { putExtra(DfuBaseService.EXTRA_DATA, value) }

    /**
     * Cards are labelled with the name, a dash and the address, for example
     * Board-AA:BB:CC:DD:EE:01.
     */
    private fun card(address: String) = compose.onNodeWithText("Board-$address")

    /** Asserts the colour of the dot beside each step row, as the screen draws it. */
    private fun assertSteps(@ColorRes vararg colors: Int) {
        val screen = scenario.screen()
        val density = app.resources.displayMetrics.density
        // Each step's own text node is found in the unmerged tree, so its bounds are those of the
        // step text itself.
        listOf("connecting", "starting", "uploading", "completed").forEachIndexed { i, step ->
            val row = compose.onNodeWithText(step, useUnmergedTree = true).fetchSemanticsNode().boundsInWindow
            // Samples the pixel 14 dp left of the text's start, at its vertical centre. density
            // turns dp into pixels: at density 2 that is 28 px to the left.
            val dot = screen.getPixel((row.left - 14 * density).toInt(), row.center.y.toInt())
            assertEquals(step, app.getColor(colors[i]), dot)
        }
    }

    /** Whether the centre of the screen shows the orange burst of anim_fireworks.json. */
    private fun burstShows(): Boolean {
        val screen = scenario.screen()
        val centre = screen.getPixel(screen.width / 2, screen.height / 2)
        // Compares the centre pixel channel by channel, allowing one value of slack in blue.
        return Color.red(centre) == 242 && Color.green(centre) == 122 && Color.blue(centre) in 25..26
    }

    @Test
    fun eachDeviceAdvertisingTheDfuServiceShowsOnce() {
        // Two advertisements from first still make one card, and the board that advertises 0x180D
        // makes none, so exactly two cards show.
        advertise(first)
        advertise(first)
        advertise(second)
        advertise("AA:BB:CC:DD:EE:03", serviceUuid = 0x180D)
        card(first).assertIsDisplayed()
        card(second).assertIsDisplayed()
        compose.onAllNodesWithText("Board-", substring = true).assertCountEquals(2)
    }

    @Test
    fun aDeviceFirstSeenWithoutItsNameIsOneCardThatShowsItsUpdate() {
        // The nameless first sighting and the named one must become a single card for that
        // address, and that card shows the name.
        advertise(first, name = null)
        advertise(first)
        compose.onAllNodesWithText(first, substring = true).assertCountEquals(1)
        card(first).performClick()
        // The progress event reaches the same card that was tapped.
        progress(first, 40)
        card(first).assertIsDisplayed()
        compose.onNodeWithText("40%").assertIsDisplayed()
    }

    @Test
    fun tapStartsTheUpdateWhoseEventsShowOnTheCardUntilTheFireworks() {
        advertise(first)
        advertise(second)
        card(first).performClick()
        // The tap starts DfuService for this device with the downloaded file's URI.
        val service = shadowOf(app).nextStartedService
        assertEquals(DfuService::class.java.name, service.component!!.className)
        assertEquals(first, service.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS))
        assertEquals(Uri.fromFile(firmware), service.getParcelableExtra<Uri>(DfuBaseService.EXTRA_FILE_URI))

        progress(first, DfuBaseService.PROGRESS_CONNECTING)
        // While connecting, only the first step is yellow. After STARTING and 40%, the first two
        // are green and uploading is yellow.
        assertSteps(R.color.mainYellow, R.color.gray50, R.color.gray50, R.color.gray50)
        progress(first, DfuBaseService.PROGRESS_STARTING)
        progress(first, 40)
        compose.onNodeWithText("40%").assertIsDisplayed()
        assertSteps(R.color.mainGreen, R.color.mainGreen, R.color.mainYellow, R.color.gray50)

        // A second tap while it uploads starts nothing.
        card(first).performClick()
        // nextStartedService removes what it returns, so the service from the first tap is already
        // gone, and null means the second tap queued none.
        assertNull(shadowOf(app).nextStartedService)
        // Pull to refresh keeps the upload and drops the rest.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        card(first).assertIsDisplayed()
        card(second).assertDoesNotExist()

        // The activity's own ConnectViewModel is the instance the screen uses, so its completed
        // flag is the one the screen reacts to.
        val completed = ViewModelProvider(scenario.activity())[ConnectViewModel::class.java].completed
        // Stopping the clock freezes the animation, so the burst can be sampled 500 ms into
        // playback.
        compose.mainClock.autoAdvance = false
        progress(first, DfuBaseService.PROGRESS_COMPLETED)
        // Already true straight after the broadcast, before any frame has advanced.
        assertTrue(completed.value)
        compose.mainClock.advanceTimeBy(500)
        assertTrue("the fireworks play", burstShows())
        compose.mainClock.autoAdvance = true
        // With the clock running again, waitForIdle lets the animation finish, after which
        // completed has gone back to false.
        compose.waitForIdle()
        assertFalse("the fireworks played once and reset", completed.value)
        assertFalse("the fireworks end empty", burstShows())
        assertSteps(R.color.mainGreen, R.color.mainGreen, R.color.mainGreen, R.color.mainGreen)
    }

    @Test
    fun anErrorGreysTheSteps() {
        advertise(first)
        card(first).performClick()
        progress(first, DfuBaseService.PROGRESS_STARTING)
        // An error event greys all four steps, including those already reached.
        send(DfuBaseService.BROADCAST_ERROR, first) { putExtra(DfuBaseService.EXTRA_DATA, 4096) }
        assertSteps(R.color.gray50, R.color.gray50, R.color.gray50, R.color.gray50)
    }

    @Test
    fun logsShowOnlyThatDevicesMessagesAndBackReturns() {
        advertise(first)
        advertise(second)
        card(first).performClick()
        progress(first, DfuBaseService.PROGRESS_CONNECTING)
        // Both devices log a line, but the logs page of first must show only its own.
        for (address in listOf(first, second)) {
            send(DfuBaseService.BROADCAST_LOG, address) {
                putExtra(DfuBaseService.EXTRA_LOG_LEVEL, 10)
                putExtra(DfuBaseService.EXTRA_LOG_MESSAGE, "Connecting to $address")
            }
        }
        compose.onNodeWithText("LOGS").performClick()
        compose.onNodeWithText(app.getString(R.string.logs_title)).assertIsDisplayed()
        compose.onNodeWithText("Connecting to $first").assertIsDisplayed()
        compose.onNodeWithText("Connecting to $second").assertDoesNotExist()

        // The back button pops the logs page and returns to the devices page.
        compose.onNodeWithContentDescription(app.getString(R.string.btn_back)).performClick()
        card(first).assertIsDisplayed()
    }

    @Test
    fun notificationRelaunchesMainActivityWithItsExtrasOnlyAsItsTasksRoot() {
        // When NotificationActivity is its task's root, it starts MainActivity with the tap's
        // extras and finishes. When it sits above other activities, it starts nothing and still
        // finishes.
        val tap = Intent(app, NotificationActivity::class.java).putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, first)
        val root = Robolectric.buildActivity(NotificationActivity::class.java, tap).create().get()
        val main = shadowOf(root).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(first, main.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS))
        assertTrue(root.isFinishing)

        val above = Robolectric.buildActivity(NotificationActivity::class.java, tap)
        // Set before create, since the launch is decided while the activity is being created.
        shadowOf(above.get()).setIsTaskRoot(false)
        above.create()
        assertNull(shadowOf(above.get()).nextStartedActivity)
        assertTrue(above.get().isFinishing)
    }
}

/**
 * Hands the live activity out of onActivity; use it only while the scenario still holds that
 * activity.
 */
private fun ActivityScenario<MainActivity>.activity(): MainActivity {
    lateinit var activity: MainActivity
    onActivity { activity = it }
    return activity
}
