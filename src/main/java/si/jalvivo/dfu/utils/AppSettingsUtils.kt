package si.jalvivo.dfu.utils

import android.content.SharedPreferences

private const val SHOW_PER_REQ = "showPerReq"

/**
 * Whether the app has already asked for the Bluetooth permissions; false until it has.
 */
fun SharedPreferences.getShowPerReq(): Boolean = getBoolean(SHOW_PER_REQ, false)

fun SharedPreferences.setShowPerReq(value: Boolean) = edit().putBoolean(SHOW_PER_REQ, value).apply()
