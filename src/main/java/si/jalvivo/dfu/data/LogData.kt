/*
 * Log message tied to a device address, given a random UUID id by default.
 */
package si.jalvivo.dfu.data

import java.util.UUID

data class LogData(
    val level: Int,
    val message: String,
    val deviceAddress: String,
    val id: UUID = UUID.randomUUID()
)
