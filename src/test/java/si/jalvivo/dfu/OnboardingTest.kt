/*
 * Robolectric tests of the onboarding path, from the first NEXT through the Bluetooth permission
 * request to the tutorial pages and the firmware list. askForBluetooth answers the request itself
 * through onRequestPermissionsResult. When the answer is yes, it first grants the permissions on
 * the shadow application, so that later permission checks agree with the answer. A refusal is
 * followed into the system settings, through a restart, and to a grant made while the activity is
 * only started.
 */
package si.jalvivo.dfu

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import si.jalvivo.dfu.data.OnbScreen

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun askForBluetooth(scenario: ActivityScenario<MainActivity>, grant: Boolean) {
        compose.onNodeWithText("NEXT").performClick()
        compose.onNodeWithText(app.getString(R.string.perm_bl_req_desc)).assertIsDisplayed()
        compose.onNodeWithText("ALLOW BLUETOOTH").performClick()
        scenario.onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            // Expects the Android 12 and later pair in this order, so the test relies on
            // bluetoothPermissions picking that branch.
            assertEquals(
                listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT),
                request.requestedPermissions.toList()
            )
            if (grant) grantBluetooth()
            val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            // Answers both permissions the same way, for the request code of the request the
            // activity actually made.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { result })
        }
    }

    @Test
    fun grantedPermissionsLeadToTheTutorialWhoseNextWalksItsPagesIntoTheFirmwareList() {
        askForBluetooth(launchApp(), grant = true)

        // Walks every tutorial page in order. On each it checks the 1-based step label, the page
        // text and that the page's dot is the selected one, then presses NEXT. After the last
        // page, NEXT leads to the firmware list.
        OnbScreen.allPages.forEachIndexed { index, page ->
            compose.onNodeWithText("Step ${index + 1}").assertIsDisplayed()
            compose.onNodeWithText(app.getString(page.descRes)).assertExists()
            compose.onNodeWithContentDescription("page ${index + 1}").assertIsSelected()
            compose.onNodeWithText("NEXT").performClick()
        }
        compose.onNodeWithText(app.getString(R.string.dfu_title)).assertIsDisplayed()

        // The title bar's icon, the one control without text, opens it again; its X closes it.
        compose.onNode(hasClickAction() and !hasText("", substring = true)).performClick()
        compose.onNodeWithText("Step 1").assertIsDisplayed()
        compose.onNodeWithContentDescription("Close").performClick()
        compose.onNodeWithText(app.getString(R.string.dfu_title)).assertIsDisplayed()
    }

    @Test
    fun afterARefusalTheSheetShowsTheProblemAndTheAppSettingsWhereAGrantLeadsOn() {
        val scenario = launchApp()
        askForBluetooth(scenario, grant = false)

        // After a refusal, NEXT on onboarding opens the problem sheet instead of asking again.
        compose.onNodeWithText("NEXT").performClick()
        compose.onNodeWithText(app.getString(R.string.perm_bl_problem_title)).assertIsDisplayed()
        compose.onNodeWithText(app.getString(R.string.perm_bl_problem_desc)).assertIsDisplayed()
        compose.onNodeWithText("SETTINGS").performClick()
        scenario.onActivity {
            val settings = shadowOf(it).nextStartedActivity
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
            // The package URI that MainActivity builds with Uri.fromParts for its own package
            // name.
            assertEquals(Uri.parse("package:si.jalvivo.dfu"), settings.data)
        }
        // The app remembers that it asked: a new start offers the settings straight away.
        scenario.close()
        // No permission dialog shows this time: NEXT goes straight to the sheet and its SETTINGS
        // button.
        val again = launchApp()
        compose.onNodeWithText("NEXT").performClick()
        compose.onNodeWithText("SETTINGS").performClick()
        // Granted in the settings, they lead on once the app is back.
        again.moveToState(Lifecycle.State.STARTED)
        // Granted while the activity is only STARTED, so the change is noticed by the ONB resume
        // effect on the move to RESUMED, not by a permission callback.
        grantBluetooth()
        again.moveToState(Lifecycle.State.RESUMED)
        compose.onNodeWithText("Step 1").assertIsDisplayed()
    }

    @Test
    fun privacyLinkOpensItsAddress() {
        val scenario = launchApp()
        compose.onNodeWithText("Zasebnost in pogoji").performClick()
        scenario.onActivity {
            val view = shadowOf(it).nextStartedActivity
            // The link opens as a plain ACTION_VIEW intent on the address.
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals("https://www.app-vendor.example/privacy-agreement", view.dataString)
        }
    }
}
