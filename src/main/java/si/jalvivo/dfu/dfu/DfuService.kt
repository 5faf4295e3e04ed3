package si.jalvivo.dfu.dfu

import android.app.Activity
import no.nordicsemi.android.dfu.DfuBaseService
import si.jalvivo.dfu.NotificationActivity

/**
 * The Nordic library's DFU service; a tap on its notification opens [NotificationActivity].
 */
class DfuService : DfuBaseService() {
    override fun getNotificationTarget(): Class<out Activity> = NotificationActivity::class.java
}
