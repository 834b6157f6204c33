/*
 * Receives upload progress from CloudStorageService as fractions of bytes transferred.
 */
package com.telderex.holy_owly.modules.speechToTextModule.service.cloudStorageService

interface CloudStorageServiceDelegate {
  fun uploadStatusUpdated(status: CloudStorageServiceStatus)
}
