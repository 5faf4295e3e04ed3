/*
 * Sends MainActivity the same extras in a new task only when this activity is the task root; in
 * every case it then finishes itself.
 */
package si.jalvivo.dfu

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class NotificationActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (isTaskRoot) {
            val mainActivity = Intent(this, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The launching intent must carry extras, or this throws.
                putExtras(this@NotificationActivity.intent.extras!!)
            }

            startActivity(mainActivity)
        }

        finish()
    }
}
