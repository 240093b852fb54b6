/*
 * Shows a countdown screen after a suspected fall and ends it in one of two ways. The cancel
 * button clears the pending fall through FallDetectionService and closes the screen. The send
 * button and a countdown that reaches zero both go through sendSosAndFinish. The remaining seconds
 * live in Compose state, so each decrement redraws the countdown text.
 */
package com.example.staysafe

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/**
 * Opened by FallDetectionService on a spike. Unless the user cancels within 30 seconds, the SOS
 * goes out on its own.
 */
class FallAlertActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            MaterialTheme {
                // Starts at 30 and is remembered across recompositions, which keeps each tick from
                // resetting the count.
                var secondsLeft by remember { mutableIntStateOf(30) }

                // Keyed on Unit, so the loop starts once on first composition and its coroutine is
                // cancelled when the composition is disposed.
                LaunchedEffect(Unit) {
                    while (secondsLeft > 0) {
                        // Thirty ticks of 1000 ms put the automatic SOS about 30 s after first
                        // composition. The test advances 29 s and sees nothing sent, then advances
                        // 1.5 s more and sees the SMS.
                        delay(1000)
                        secondsLeft--
                    }
                    // Reached only when the count hits zero without the coroutine having been
                    // cancelled first.
                    sendSosAndFinish()
                }

                Surface(modifier = Modifier.fillMaxSize()) {
                    Column(
                        modifier = Modifier.padding(24.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        Text(
                            text = "Posibilă cădere detectată!",
                            color = Color(0xFFD32F2F),
                            fontSize = 28.sp,
                            fontWeight = FontWeight.Black
                        )
                        Text(
                            text = "SOS automat în $secondsLeft secunde.",
                            fontSize = 20.sp
                        )
                        Button(
                            onClick = {
                                FallDetectionService.cancelPendingFall(this@FallAlertActivity)
                                finish()
                            },
                            modifier = Modifier.fillMaxWidth(),
                            content = ComposableSingletonsFallAlertActivityKt.cancelSosLabel
                        )
                        Button(
                            onClick = { sendSosAndFinish() },
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFD32F2F)),
                            content = ComposableSingletonsFallAlertActivityKt.sendSosNowLabel
                        )
                    }
                }
            }
        }
    }

    /**
     * Shared by the send button and the countdown. Per the tests, triggerFallSos texts the ICE
     * number and calls the stored emergency number; the screen then closes.
     */
    private fun sendSosAndFinish() {
        FallDetectionService.triggerFallSos(this)
        finish()
    }
}
