// Part of a small working replacement for Firebase Cloud Storage, which no registry serves. See
// FirebaseStorage.kt.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException

/**
 * A path in a bucket.
 */
class StorageReference internal constructor(private val storage: FirebaseStorage, private val path: String) {

    internal val file: File
        get() = File(storage.folder, path)

    fun child(pathString: String) =
        StorageReference(storage, listOf(path, pathString.trim('/')).filter { it.isNotEmpty() }.joinToString("/"))

    /** Stores the file's bytes at this path. */
    fun putFile(uri: Uri) = UploadTask(this, File(uri.path!!))

    /** A URL from which the stored bytes read back. */
    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file)) else Tasks.forException(notFound())

    /** Fails when nothing is stored at this path. */
    fun delete(): Task<Void> = if (file.delete()) Tasks.forResult(null) else Tasks.forException(notFound())

    private fun notFound() = FileNotFoundException("Object does not exist at location $path")
}
