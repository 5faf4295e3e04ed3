package si.jalvivo.dfu.data

import androidx.annotation.StringRes
import si.jalvivo.dfu.R

/**
 * A null titleRes means the screen shows no title.
 */
enum class Screen(@StringRes val titleRes: Int?) {
    DEVICES(null),
    DFU(R.string.dfu_title),
    LOGS(R.string.logs_title),

    ONB(null),
    TUTORIAL(null);

    /**
     * Builds a route pattern; DEVICES takes a firmware id argument and LOGS an address argument, so
     * navigation must fill these names.
     */
    fun toStringWithParams(): String {
        return when (this) {
            DEVICES -> "${super.toString()}/{id}"
            LOGS -> "${super.toString()}/{address}"
            else -> super.toString()
        }
    }

    companion object {
        val allPages = listOf(DEVICES, DFU, LOGS, ONB, TUTORIAL)
    }
}
