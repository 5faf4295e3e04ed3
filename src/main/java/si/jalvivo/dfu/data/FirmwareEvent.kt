/*
 * Two action kinds raised for a firmware entry: DOWNLOAD or CHOSE.
 */
package si.jalvivo.dfu.data

enum class FirmwareEvent {
    DOWNLOAD,
    CHOSE
}
