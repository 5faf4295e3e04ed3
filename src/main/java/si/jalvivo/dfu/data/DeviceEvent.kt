/*
 * Two action kinds raised for a device entry: LOGS or CHOSE.
 */
package si.jalvivo.dfu.data

enum class DeviceEvent {
    LOGS,
    CHOSE
}
