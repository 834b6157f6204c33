/*
 * Fills a preallocated sample array from the microphone in reads of at most a tenth of a second,
 * and reports the filled fraction to the optional delegate after each read. Only after the
 * recorder is released does it write the samples as a WAV file in the cache folder. SAMPLE_RATE
 * sets the AudioRecord rate, the array length and the WAV header fields alike, so changing it
 * keeps them consistent.
 */
package com.telderex.holy_owly.modules.speechToTextModule.audioRecorderManager

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

class AudioRecorderManager(private val delegate: AudioRecorderManagerDelegate?) {

  companion object {
    const val SAMPLE_RATE = 16_000
    private const val REQUEST_RECORD_AUDIO_CODE = 35
  }

  /**
   * Records durationInSeconds of mono 16-bit PCM from the microphone into a WAV file in the cache
   * folder and returns its path. The duration is counted in samples, not wall time. Without
   * RECORD_AUDIO the permission is asked through the activity and the call fails.
   */
  suspend fun startRecorder(durationInSeconds: Int, context: Context, activity: Activity): String {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
      activity.runOnUiThread {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_RECORD_AUDIO_CODE)
      }
      // The request is posted to the UI thread and this exception follows at once, so this call
      // fails even if the user then grants; only a later call can record.
      throw SecurityException("RECORD_AUDIO permission is not granted")
    }

    val channel = AudioFormat.CHANNEL_IN_MONO
    val encoding = AudioFormat.ENCODING_PCM_16BIT
    val chunk = SAMPLE_RATE / 10
    // The buffer holds at least one chunk of 1600 two-byte samples, so 3200 bytes, or the platform
    // minimum when that is larger.
    val bufferSize = maxOf(AudioRecord.getMinBufferSize(SAMPLE_RATE, channel, encoding), chunk * 2)
    // For 2 seconds this is 32 000 samples, or 20 full chunks. Zero seconds gives an empty array,
    // skips the loop and writes a file with the header only.
    val samples = ShortArray(SAMPLE_RATE * durationInSeconds)
    val recorder = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, channel, encoding, bufferSize)
    try {
      recorder.startRecording()
      delegate?.recorderStatusUpdated(AudioRecorderStatus(progression = 0.0))
      var recorded = 0
      while (recorded < samples.size) {
        // Each read lands at offset recorded, and the last read asks only for what is left, so it
        // never runs past the array.
        val read = recorder.read(samples, recorded, minOf(chunk, samples.size - recorded))
        if (read < 0) throw IllegalStateException("AudioRecord read failed: $read")
        recorded += read
        delegate?.recorderStatusUpdated(AudioRecorderStatus(progression = recorded.toDouble() / samples.size))
      }
      recorder.stop()
    } finally {
      // Release runs whether the loop ends or throws, so a failed read frees the microphone and no
      // file is written.
      recorder.release()
    }

    val file = File(context.cacheDir, UUID.randomUUID().toString() + ".wav")
    writeWav(file, samples)
    return file.absolutePath
  }

  /**
   * A canonical 44-byte RIFF header, then the samples in little-endian order.
   */
  private fun writeWav(file: File, samples: ShortArray) {
    val dataSize = samples.size * 2
    val buffer = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN)
    // The RIFF size counts everything after its own field: 36 header bytes plus the data, so 64
    // 036 for 32 000 samples.
    buffer.put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVE".toByteArray())
    buffer.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
      .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort(2).putShort(16)
    buffer.put("data".toByteArray()).putInt(dataSize)
    samples.forEach { buffer.putShort(it) }
    file.writeBytes(buffer.array())
  }
}
