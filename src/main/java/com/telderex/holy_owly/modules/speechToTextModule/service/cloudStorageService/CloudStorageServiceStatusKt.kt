/*
 * Converts an upload status into a React Native bridge map tagged with step "upload", so the
 * JavaScript side can tell it apart from request progress.
 */
@file:JvmName("CloudStorageServiceStatusKt")

package com.telderex.holy_owly.modules.speechToTextModule.service.cloudStorageService

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

fun CloudStorageServiceStatus.generatePayload(): WritableMap {
  val map = Arguments.createMap()
  map.putString("step", "upload")
  map.putDouble("progression", this.progression)
  return map
}
