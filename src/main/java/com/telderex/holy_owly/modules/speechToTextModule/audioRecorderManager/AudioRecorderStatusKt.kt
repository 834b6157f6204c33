@file:JvmName("AudioRecorderStatusKt")

package com.telderex.holy_owly.modules.speechToTextModule.audioRecorderManager

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

/**
 * The step "record" separates this payload from upload progress, which uses "upload".
 */
fun AudioRecorderStatus.generatePayload(): WritableMap {
  val map = Arguments.createMap()
  map.putString("step", "record")
  map.putDouble("progression", this.progression)
  return map
}
