package si.jalvivo.dfu.dfu

import si.jalvivo.dfu.data.DFUState
import si.jalvivo.dfu.data.LogData

/**
 * Interface that allows communication between the [DfuProgressRepository] and its user.
 */
interface DFUImpl {
    /**
     * Called with the new state for the device that changed.
     */
    fun onStatusUpdating(state: DFUState, deviceAddress: String)
    fun onProcessUpdating(percent: Int, deviceAddress: String)
    /**
     * Receives only log entries that have both an address and a message.
     */
    fun onLogUpdating(log: LogData)
}
