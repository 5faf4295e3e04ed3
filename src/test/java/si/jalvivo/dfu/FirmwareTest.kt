/*
 * Robolectric tests of the firmware list against real files. StorageFolders supplies a bucket
 * folder that the app lists and a downloads folder that it saves into. Setup writes two firmware
 * zips to the bucket and copies one of them to downloads, so the list starts with one card already
 * downloaded and one that offers DOWNLOAD. The tests then add, delete or hide files while the app
 * runs and check what the cards show.
 */
package si.jalvivo.dfu

import android.bluetooth.BluetoothAdapter
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The firmware list and downloads, from a storage folder that each test fills. */
@RunWith(RobolectricTestRunner::class)
class FirmwareTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val folders = StorageFolders()

    private val bucket get() = folders.bucket
    private val downloads get() = folders.downloads
    /**
     * 50,000 bytes that cycle through every byte value as the index wraps in toByte, so a
     * truncated or shifted copy fails assertArrayEquals.
     */
    private val firmware = ByteArray(50_000) { it.toByte() }

    @Before
    fun fillTheStorage() {
        File(bucket, "nrf52_1.0.3_secure.zip").writeBytes(firmware)
        File(bucket, "nrf53_2.1.0_open.zip").writeBytes(firmware)
        // Downloaded before: it lists as done.
        File(downloads, "nrf53_2.1.0_open.zip").writeBytes(firmware)
        // Granted before launch, so checkPerm passes and the app opens on the firmware list
        // instead of onboarding.
        grantBluetooth()
    }

    @Test
    fun listShowsOneCardAFileAndPullToRefreshAddsOnlyNewOnes() {
        launchApp()
        // A card shows a file such as nrf52_1.0.3_secure.zip as "nrf52 v.1.0.3", and its last part
        // as "secure.zip".
        compose.waitForText("nrf52 v.1.0.3")
        compose.onNodeWithText("nrf53 v.2.1.0").assertIsDisplayed()
        compose.onNodeWithText("secure.zip").assertIsDisplayed()
        compose.onAllNodesWithText("DOWNLOAD").assertCountEquals(1)

        File(bucket, "nrf54_3.0.0_secure.zip").writeBytes(firmware)
        // The list is the only scrollable node, and swiping down on it triggers pull to refresh.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        compose.waitForText("nrf54 v.3.0.0")
        // The refresh must not duplicate cards: nrf52 stays one card, and only nrf54 adds a second
        // DOWNLOAD.
        compose.onAllNodesWithText("nrf52 v.1.0.3").assertCountEquals(1)
        compose.onAllNodesWithText("DOWNLOAD").assertCountEquals(2)
    }

    @Test
    fun downloadSavesTheFileAndChoosingItOpensItsDevicesAskingToEnableBluetooth() {
        // Bluetooth is off, so opening the devices page has to ask for it to be enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val scenario = launchApp()
        compose.waitForText("DOWNLOAD")
        compose.onNodeWithText("DOWNLOAD").performClick()
        // The only downloadable file is done once no DOWNLOAD button remains.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("DOWNLOAD").fetchSemanticsNodes().isEmpty() }
        assertArrayEquals(firmware, File(downloads, "nrf52_1.0.3_secure.zip").readBytes())

        compose.onNodeWithText("nrf52 v.1.0.3").performClick()
        compose.onNodeWithText(app.getString(R.string.devices_desc)).assertIsDisplayed()
        scenario.onActivity {
            // Checked after the page shows, because the page's LaunchedEffect sends the enable
            // request when it enters composition.
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(it).nextStartedActivity.action)
        }
    }

    @Test
    fun failedDownloadShowsTheButtonAgainWithoutCrashing() {
        var crash: Throwable? = null
        // Records an uncaught exception instead of letting it end the run, so that the assertNull
        // at the end can report it.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }
        launchApp()
        compose.waitForText("DOWNLOAD")
        // Deleting the source after the list has shown makes the download fail.
        File(bucket, "nrf52_1.0.3_secure.zip").delete()
        compose.onNodeWithText("DOWNLOAD").performClick()
        compose.waitForText("DOWNLOAD")
        compose.onNodeWithText("nrf52 v.1.0.3").performClick()
        // A firmware whose download failed must not open the devices page.
        compose.onNodeWithText(app.getString(R.string.devices_desc)).assertDoesNotExist()
        assertFalse("no partial file is left to list as downloaded", File(downloads, "nrf52_1.0.3_secure.zip").exists())
        Thread.currentThread().uncaughtExceptionHandler = null
        assertNull(crash)
    }

    @Test
    fun missingFolderShowsTheErrorAndTryAgainListsOnceItExists() {
        // Moving the bucket away leaves the storage folder missing at launch. Moving it back to
        // the same path lets TRY AGAIN find it.
        bucket.renameTo(File(folders.root, "later"))
        launchApp()
        compose.waitForText("Storage folder not found", substring = true)
        compose.onNodeWithText("TRY AGAIN").assertIsDisplayed()

        File(folders.root, "later").renameTo(bucket)
        compose.onNodeWithText("TRY AGAIN").performClick()
        compose.waitForText("nrf52 v.1.0.3")
        compose.onNodeWithText("TRY AGAIN").assertDoesNotExist()
    }
}
