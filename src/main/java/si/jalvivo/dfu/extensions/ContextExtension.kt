package si.jalvivo.dfu.extensions

import android.content.Context
import android.content.SharedPreferences

/**
 * The app settings [SharedPreferences].
 */
val Context.appSettings: SharedPreferences
    get() = getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
