/*
 * Translates the DFU library's progress and log callbacks into calls on one DFUImpl callback.
 * Connection and process events map to DFUState values, progress events forward only the
 * percentage, and log events become LogData. Several library events, such as disconnects,
 * validation and entering DFU mode, deliberately produce no callback.
 */
package si.jalvivo.dfu.dfu

import no.nordicsemi.android.dfu.DfuLogListener
import no.nordicsemi.android.dfu.DfuProgressListener
import si.jalvivo.dfu.data.DFUState
import si.jalvivo.dfu.data.LogData

/**
 * Repository exists to extend [DfuProgressListener] and [DfuLogListener] with interface.
 * @property callback interface that receives the DFU status, progress and log updates.
 */
class DfuProgressRepository(val callback: DFUImpl) : DfuProgressListener, DfuLogListener {

    /**
     * The reported states advance CONNECTING, then STARTING on connection, then UPLOADING when the
     * process starts.
     */
    override fun onDeviceConnecting(deviceAddress: String) {
        callback.onStatusUpdating(DFUState.CONNECTING, deviceAddress)
    }

    /**
     * Disconnecting and disconnected events send nothing, so the last reported state stays in
     * effect.
     */
    override fun onDeviceDisconnecting(deviceAddress: String?) {}

    override fun onDeviceConnected(deviceAddress: String) {
        callback.onStatusUpdating(DFUState.STARTING, deviceAddress)
    }

    override fun onDeviceDisconnected(deviceAddress: String) {}

    override fun onDfuProcessStarting(deviceAddress: String) {
        callback.onStatusUpdating(DFUState.UPLOADING, deviceAddress)
    }

    override fun onDfuProcessStarted(deviceAddress: String) {}

    override fun onEnablingDfuMode(deviceAddress: String) {}

    override fun onProgressChanged(
        deviceAddress: String,
        percent: Int,
        speed: Float,
        avgSpeed: Float,
        currentPart: Int,
        partsTotal: Int
    ) {
        // Only the percentage is forwarded; speed, average speed and part counts are dropped.
        callback.onProcessUpdating(percent, deviceAddress)
    }

    override fun onFirmwareValidating(deviceAddress: String) {}

    override fun onDfuCompleted(deviceAddress: String) {
        callback.onStatusUpdating(DFUState.COMPLETED, deviceAddress)
    }

    override fun onDfuAborted(deviceAddress: String) {
        callback.onStatusUpdating(DFUState.ERROR, deviceAddress)
    }

    /**
     * The error code, type and message are discarded, so any error looks the same as an abort.
     */
    override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String?) {
        callback.onStatusUpdating(DFUState.ERROR, deviceAddress)
    }

    override fun onLogEvent(deviceAddress: String?, level: Int, message: String?) {
        // Log events missing either the address or the message are dropped rather than forwarded.
        if (deviceAddress != null && message != null) {
            callback.onLogUpdating(
                LogData(
                    level = level,
                    message = message,
                    deviceAddress = deviceAddress
                )
            )
        }
    }
}
