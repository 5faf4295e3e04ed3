// Stand-in for Firebase Storage, client and server in one, since no registry here serves
// firebase-storage. The bucket is a folder of this machine named by the system property
// firebase.storage.dir; references are paths inside it. Only the members the app calls are here,
// and they answer with real play-services Tasks, completed on the main thread like Firebase's.
package com.google.firebase.storage

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.Executors

class FirebaseStorage private constructor() {
    /** The bucket's root. */
    val reference: StorageReference
        get() = StorageReference("")

    fun getReference(location: String) = StorageReference("/" + location.trim('/'))

    companion object {
        const val BUCKET_PROPERTY = "firebase.storage.dir"

        private val instance = FirebaseStorage()

        fun getInstance() = instance

        internal val worker = Executors.newSingleThreadExecutor()
        internal val mainThread = Handler(Looper.getMainLooper())

        /** Runs [work] off the main thread and completes the task with its result on the main thread. */
        internal fun <T> background(source: TaskCompletionSource<T>, work: () -> T): Task<T> {
            worker.execute {
                try {
                    val result = work()
                    mainThread.post { source.setResult(result) }
                } catch (e: Exception) {
                    mainThread.post { source.setException(e) }
                }
            }
            return source.task
        }

        internal fun bucket(): File {
            val folder = System.getProperty(BUCKET_PROPERTY)
                ?: throw FileNotFoundException("No storage folder set: the system property $BUCKET_PROPERTY is missing")
            return File(folder).takeIf { it.isDirectory }
                ?: throw FileNotFoundException("Storage folder not found: $folder")
        }
    }
}

/** A file or folder of the bucket; [path] starts with "/" except at the root, whose path is "". */
class StorageReference internal constructor(val path: String) {
    val name: String
        get() = path.substringAfterLast('/')

    /** Lists the folder's files, in name order. */
    fun listAll(): Task<ListResult> = FirebaseStorage.background(TaskCompletionSource()) {
        val folder = File(FirebaseStorage.bucket(), path)
        val files = folder.listFiles()?.filter { it.isFile }
            ?: throw FileNotFoundException("Storage folder not found: $folder")
        ListResult(files.sortedBy { it.name }.map { StorageReference("$path/${it.name}") })
    }

    /** Copies this file to [destination], reporting its progress on the main thread. */
    fun getFile(destination: File): FileDownloadTask {
        val task = FileDownloadTask()
        FirebaseStorage.background(task.source) {
            val file = File(FirebaseStorage.bucket(), path)
            if (!file.isFile) throw FileNotFoundException("File not found in storage: $path")
            val total = file.length()
            var copied = 0L
            file.inputStream().use { input ->
                destination.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        copied += read
                        task.report(FileDownloadTask.TaskSnapshot(copied, total))
                    }
                }
            }
            FileDownloadTask.TaskSnapshot(copied, total)
        }
        return task
    }
}

class ListResult internal constructor(val items: List<StorageReference>)

fun interface OnProgressListener<T> {
    fun onProgress(snapshot: T)
}

class FileDownloadTask internal constructor() {
    class TaskSnapshot(val bytesTransferred: Long, val totalByteCount: Long)

    internal val source = TaskCompletionSource<TaskSnapshot>()
    private val listeners = mutableListOf<OnProgressListener<TaskSnapshot>>()

    /** Adds a listener, called on the main thread, and returns the download's task. */
    fun addOnProgressListener(listener: OnProgressListener<TaskSnapshot>): Task<TaskSnapshot> {
        listeners.add(listener)
        return source.task
    }

    internal fun report(snapshot: TaskSnapshot) {
        FirebaseStorage.mainThread.post { listeners.forEach { it.onProgress(snapshot) } }
    }
}
