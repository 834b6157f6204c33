/*
 * Converts a request status into a React Native bridge map tagged with step "request", in the same
 * shape as the upload payload.
 */
@file:JvmName("SpeechToTextStatusKt")

package com.telderex.holy_owly.modules.speechToTextModule.service.speechToTextService

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

fun SpeechToTextStatus.generatePayload(): WritableMap {
  val map = Arguments.createMap()
  map.putString("step", "request")
  map.putDouble("progression", this.progression)
  return map
}
