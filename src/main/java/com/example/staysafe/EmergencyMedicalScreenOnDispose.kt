/*
 * Serves as the cleanup result of a Compose DisposableEffect, so the held TextToSpeech engine is
 * released when the effect leaves composition.
 */
package com.example.staysafe

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult

public class EmergencyMedicalScreenOnDispose(
  private val tts: TextToSpeech,
) : DisposableEffectResult {
  /**
   * Stops any speech in progress, then shuts down the engine.
   */
  public override fun dispose() {
    tts.stop()
    tts.shutdown()
  }
}
