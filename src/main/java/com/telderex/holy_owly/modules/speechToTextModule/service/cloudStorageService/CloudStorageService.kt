/*
 * Uploads a local file to a Firebase Storage bucket and returns its download URL, or deletes a
 * stored file by path. While an upload runs, progress goes to the optional delegate, and the
 * coroutine suspends until both the upload and the URL lookup finish.
 */
package com.telderex.holy_owly.modules.speechToTextModule.service.cloudStorageService

import android.net.Uri
import android.util.Log
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import kotlinx.coroutines.tasks.await

class CloudStorageService(
  private val delegate: CloudStorageServiceDelegate?,
  bucketUrl: String?
) {
  companion object {
    const val TAG = "CloudStorageService"
  }

  /**
   * Uses the bucket named by bucketUrl when one is given; otherwise it uses the app's default
   * bucket.
   */
  private val firebaseStorage: FirebaseStorage =
    bucketUrl?.let { FirebaseStorage.getInstance(it) } ?: FirebaseStorage.getInstance()

  suspend fun uploadFileToBucket(
    localFile: Uri,
    pathFileBucket: String,
  ): String {
    val storageRef = firebaseStorage.reference
    val fileRef = storageRef.child(pathFileBucket)
    val uploadTask = fileRef.putFile(localFile)

    // Registered before the upload is awaited, so the delegate hears its progress.
    uploadTask.addOnProgressListener { taskSnapshot ->
      val progression =
        taskSnapshot.bytesTransferred.toDouble() / taskSnapshot.totalByteCount
      // Progression is a fraction, not a percentage: 512 of 2048 bytes gives 0.25.
      Log.d(TAG, "Upload is $progression done")
      delegate?.uploadStatusUpdated(
        CloudStorageServiceStatus(
          progression = progression
        )
      )
    }.addOnPausedListener {
      Log.d(TAG, "Upload is paused")
    }

    val complete = uploadTask.addOnFailureListener { exception ->
      throw exception
    }.await()

    // Runs only after the upload has completed, because the snapshot's reference resolves the
    // download URL that callers get back.
    val completeUrl = complete.storage.downloadUrl.addOnFailureListener { exception ->
      throw exception
    }.await()

    return completeUrl.toString()
  }

  /**
   * Suspends until the object at pathFileBucket is removed; a failed delete surfaces as an
   * exception from await.
   */
  suspend fun deleteFileToBucket(pathFileBucket: String) {
    val storageRef: StorageReference = firebaseStorage.reference
    val deletedRef = storageRef.child(pathFileBucket)

    deletedRef.delete().await()
  }
}
