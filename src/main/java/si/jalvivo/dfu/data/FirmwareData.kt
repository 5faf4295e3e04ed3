/*
 * Firmware entry implementing Downloadable with mutable status, progress and file; id defaults to
 * a new random UUID per instance.
 */
package si.jalvivo.dfu.data

import java.io.File
import java.util.UUID

import si.jalvivo.dfu.viewModels.Downloadable

data class FirmwareData(
    val id: UUID = UUID.randomUUID(),
    val title: String,
    val date: String,
    val version: String,
    val name: String,
    val path: String,
    override var status: StatusDownload,
    override var progress: Float,
    override var file: File? = null,
) : Downloadable
