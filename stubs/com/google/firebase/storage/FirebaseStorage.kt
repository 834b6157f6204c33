// Small working replacement for Firebase Cloud Storage, which no registry serves: only the members
// CloudStorageService calls. Each bucket is a folder on this machine, under
// <java.io.tmpdir>/firebase-storage/<bucket>.
package com.google.firebase.storage

import java.io.File

class FirebaseStorage private constructor(internal val folder: File) {

    val reference: StorageReference
        get() = StorageReference(this, "")

    companion object {
        private val root = File(System.getProperty("java.io.tmpdir"), "firebase-storage")

        /** The app's default bucket. */
        @JvmStatic
        fun getInstance() = getInstance("gs://default")

        /** The bucket at a gs:// URL. */
        @JvmStatic
        fun getInstance(url: String) = FirebaseStorage(File(root, url.removePrefix("gs://").trimEnd('/')))
    }
}
