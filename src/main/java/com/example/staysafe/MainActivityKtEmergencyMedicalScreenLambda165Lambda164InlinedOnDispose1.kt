package com.example.staysafe

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult

public class MainActivityKtEmergencyMedicalScreenLambda165Lambda164InlinedOnDispose1(
  tts: TextToSpeech,
) : DisposableEffectResult {
  protected val tts: TextToSpeech
  init {
    this.tts = tts
  }

  /**
   * Stops any speech in progress, then shuts down the engine.
   */
  public override fun dispose() {
    tts.stop()
    tts.shutdown()
  }
}
