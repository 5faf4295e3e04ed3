/*
 * Keeps a Compose-observable list of firmware files stored in Firebase Storage and downloads them
 * into the JVM temp directory. getFirmwares lists the bucket root, splits each new file name on
 * underscores into display fields, and marks entries already on disk as downloaded. download then
 * fetches one entry and reports its status and progress by replacing that list element with a
 * copy. A global loading status and the last error message are exposed as read-only State for the
 * UI.
 */
package si.jalvivo.dfu.viewModels

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import si.jalvivo.dfu.data.FirmwareData
import si.jalvivo.dfu.data.StatusDownload
import si.jalvivo.dfu.data.StatusType

class StorageViewModel : ViewModel() {
    private val storage = Firebase.storage

    /**
     * A snapshot-state list, so each update replaces the element through copy() and observers see
     * a new item rather than an in-place change.
     */
    private val _firmwares = mutableStateListOf<FirmwareData>()
    val firmwares: List<FirmwareData>
        get() = _firmwares

    private val _statusGlobal = mutableStateOf(StatusType.IDLE)
    val statusGlobal: State<StatusType>
        get() = _statusGlobal

    private val _message = mutableStateOf<String?>(null)
    val message: State<String?>
        get() = _message

    /**
     * May be null, in which case files are resolved as bare names relative to the process working
     * directory.
     */
    private val currentDirectory: String? = System.getProperty("java.io.tmpdir")

    /**
     * Returns an empty list both for a non-directory and when listFiles returns null on an I/O
     * error.
     */
    private fun listFilesInDirectory(directory: File): List<File> {
        return if (directory.isDirectory) {
            directory.listFiles()?.toList() ?: emptyList()
        } else {
            emptyList()
        }
    }

    fun download(data: FirmwareData) {
        viewModelScope.launch {
            // indexOf relies on FirmwareData equality, so a caller holding an outdated copy of the
            // entry is not found and nothing is downloaded; the index found here is reused for
            // every later write.
            val index = _firmwares.indexOf(data)

            if (index == -1) return@launch

            withContext(Dispatchers.IO) {
                val reference = storage.getReference(data.path)
                val file = if (currentDirectory != null) {
                    File(currentDirectory, data.name)
                } else {
                    File(data.name)
                }

                // Opening the stream creates or truncates the target file before the transfer
                // starts.
                val outputStream = FileOutputStream(file)
                try {
                    _firmwares[index] = _firmwares[index].copy(
                        status = StatusDownload.PROGRESS
                    )

                    try {
                        // Download with progress listener
                        reference.getFile(file)
                            .addOnProgressListener {
                                // Percent as a float, e.g. 512 of 2048 bytes transferred gives
                                // 25.0.
                                val progress =
                                    (it.bytesTransferred * 100.0 / it.totalByteCount).toFloat()

                                _firmwares[index] = _firmwares[index].copy(
                                    progress = progress
                                )
                            }
                            .await() // Wait for download to complete

                        _firmwares[index] = _firmwares[index].copy(
                            status = StatusDownload.SUCCESS,
                            file = file
                        )
                    } catch (e: Exception) {
                        // Marks the entry as failed, so its button shows again for a retry, and
                        // removes the partial file, which a listing would take as downloaded.
                        file.delete()
                        _firmwares[index] = _firmwares[index].copy(
                            status = StatusDownload.ERROR
                        )
                    }
                } finally {
                    outputStream.close()
                }
            }
        }
    }

    suspend fun getFirmwares() {
        _statusGlobal.value = StatusType.LOADING

        try {
            val listResult = storage.reference.listAll().await()

            // Entries already listed, matched by storage path, are skipped, so repeated calls only
            // append new files and never refresh existing ones.
            val newItems = listResult.items.filter { storageRef ->
                !_firmwares.any { it.path == storageRef.path }
            }

            val newFirmwares = newItems.map { storageRef ->
                val parts = storageRef.name.split("_")
                val board = parts.getOrNull(0) ?: ""
                val version = parts.getOrNull(1) ?: ""
                val encryption = parts.getOrNull(2) ?: ""

                // Check if the file is already downloaded
                val isDownloaded = currentDirectory?.let { directory ->
                    listFilesInDirectory(File(directory)).any { it.name == storageRef.name }
                } ?: false

                val fileStatus = if (isDownloaded) {
                    StatusDownload.SUCCESS
                } else {
                    StatusDownload.IDLE
                }

                val file = if (isDownloaded) {
                    currentDirectory?.let { File(it, storageRef.name) } ?: File(storageRef.name)
                } else {
                    null
                }

                FirmwareData(
                    title = board,
                    version = version,
                    date = encryption,
                    name = storageRef.name,
                    path = storageRef.path,
                    status = fileStatus,
                    progress = if (isDownloaded) 100f else 0f,
                    file = file,
                )
            }

            _firmwares.addAll(newFirmwares)

            _statusGlobal.value = StatusType.SUCCESS
        } catch (e: Exception) {
            // Entries loaded by earlier calls stay in the list when this listing fails.
            _statusGlobal.value = StatusType.ERROR
            _message.value = e.message
            println("Error listing items and prefixes: ${e.message}")
        }
    }

    fun findFirmwareById(id: String): FirmwareData? {
        // Compares the id's string form with the given text.
        return _firmwares.find { it.id.toString() == id }
    }
}
