/*
 * Download status held by Downloadable entries such as FirmwareData.
 */
package si.jalvivo.dfu.data

enum class StatusDownload {
    IDLE,
    SUCCESS,
    PROGRESS,
    ERROR
}
