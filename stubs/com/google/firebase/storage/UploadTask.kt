// Part of a small working replacement for Firebase Cloud Storage, which no registry serves. See
// FirebaseStorage.kt.
package com.google.firebase.storage

import android.app.Activity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Copies a local file into the bucket in chunks on a background thread, telling its progress
 * listeners how many bytes have been transferred. A listener added later hears the latest
 * progress at once.
 */
class UploadTask internal constructor(reference: StorageReference, source: File) : Task<UploadTask.TaskSnapshot>() {

    class TaskSnapshot(val storage: StorageReference, val bytesTransferred: Long, val totalByteCount: Long)

    private val completion = TaskCompletionSource<TaskSnapshot>()
    private val task = completion.task
    private val progressListeners = mutableListOf<(TaskSnapshot) -> Unit>()
    private var snapshot: TaskSnapshot? = null

    init {
        uploader.execute {
            try {
                val target = reference.file
                target.parentFile?.mkdirs()
                val total = source.length()
                var transferred = 0L
                source.inputStream().use { input ->
                    target.outputStream().use { output ->
                        val buffer = ByteArray(CHUNK)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            transferred += read
                            progress(TaskSnapshot(reference, transferred, total))
                        }
                    }
                }
                completion.setResult(TaskSnapshot(reference, transferred, total))
            } catch (e: Exception) {
                completion.setException(e)
            }
        }
    }

    private fun progress(update: TaskSnapshot) {
        val listeners = synchronized(this) {
            snapshot = update
            progressListeners.toList()
        }
        // Listeners run here on the uploader thread, or on the caller's thread for a late
        // listener, while Firebase runs a progress listener added without an executor on the main
        // thread.
        listeners.forEach { it(update) }
    }

    fun addOnProgressListener(listener: (TaskSnapshot) -> Unit): UploadTask {
        val latest = synchronized(this) {
            progressListeners.add(listener)
            snapshot
        }
        latest?.let(listener)
        return this
    }

    /** An upload here never pauses. */
    fun addOnPausedListener(listener: (TaskSnapshot) -> Unit): UploadTask = this

    /**
     * Only these overrides are forwarded; calls such as continueWith or addOnCompleteListener
     * without an executor fall to the Task base class, which throws UnsupportedOperationException,
     * whereas Firebase's UploadTask supports them.
     */
    override fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<TaskSnapshot>) = apply { task.addOnCompleteListener(executor, listener) }
    override fun addOnFailureListener(listener: OnFailureListener) = apply { task.addOnFailureListener(listener) }
    override fun addOnFailureListener(activity: Activity, listener: OnFailureListener) = apply { task.addOnFailureListener(activity, listener) }
    override fun addOnFailureListener(executor: Executor, listener: OnFailureListener) = apply { task.addOnFailureListener(executor, listener) }
    override fun addOnSuccessListener(listener: OnSuccessListener<in TaskSnapshot>) = apply { task.addOnSuccessListener(listener) }
    override fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in TaskSnapshot>) = apply { task.addOnSuccessListener(activity, listener) }
    override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in TaskSnapshot>) = apply { task.addOnSuccessListener(executor, listener) }
    override fun getException() = task.exception
    override fun getResult(): TaskSnapshot = task.result
    override fun <X : Throwable?> getResult(type: Class<X>): TaskSnapshot = task.getResult(type)
    override fun isCanceled() = task.isCanceled
    override fun isComplete() = task.isComplete
    override fun isSuccessful() = task.isSuccessful

    companion object {
        private const val CHUNK = 64 * 1024
        private val uploader = Executors.newSingleThreadExecutor()
    }
}
