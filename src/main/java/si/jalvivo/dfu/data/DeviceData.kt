/*
 * Device entry whose stage and progress change, starting at NONE and 0.
 */
package si.jalvivo.dfu.data

data class DeviceData(
    val address: String,
    val name: String,
    var state: DFUState = DFUState.NONE,
    var progress: Int = 0
)
