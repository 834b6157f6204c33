/*
 * Carries one upload progress value, the fraction of bytes transferred so far.
 */
package com.telderex.holy_owly.modules.speechToTextModule.service.cloudStorageService

data class CloudStorageServiceStatus(val progression: Double)
