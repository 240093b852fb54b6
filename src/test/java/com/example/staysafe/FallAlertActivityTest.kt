/*
 * Robolectric tests drive FallAlertActivity through its two buttons and its countdown. Shadows of
 * the SMS manager and of started activities show whether the SOS texted the ICE number and called
 * the stored emergency number, or whether cancelling sent nothing.
 */
package com.example.staysafe

import android.Manifest
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FallAlertActivityTest {

    @get:Rule
    val rule = createAndroidComposeRule<FallAlertActivity>()

    /**
     * Runs after the rule has already launched the activity. The tests rely on the consent, ICE
     * number and emergency number being read when the SOS is sent, not when the screen opens.
     */
    @Before
    fun fallPending() {
        FallDetectionService.isFallPending = true
        sosReady("0744444444", Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE)
        prefs().edit().putString("emergency_number", "0215").commit()
    }

    @Test
    fun imOkCancelsThePendingFallAndSendsNothing() {
        rule.onNodeWithText("Sunt OK - Anulează SOS").performClick()
        assertFalse(FallDetectionService.isFallPending)
        assertNull(sentSms())
        assertTrue(rule.activity.isFinishing)
    }

    @Test
    fun sendNowTextsIceAndCallsStoredEmergencyNumber() {
        rule.onNodeWithText("Trimite SOS acum").performClick()
        assertEquals("0744444444", sentSms()?.destinationAddress)
        assertEquals("0215", nextCall())
        assertTrue(rule.activity.isFinishing)
    }

    @Test
    fun countdownSendsTheSosAfterThirtySecondsWithoutAPress() {
        // The compose main clock drives the LaunchedEffect delays. At 29 s one tick still remains,
        // and the extra 1.5 s passes the thirtieth.
        rule.mainClock.advanceTimeBy(29_000)
        assertNull(sentSms())
        rule.mainClock.advanceTimeBy(1_500)
        assertEquals("0744444444", sentSms()?.destinationAddress)
        assertFalse(FallDetectionService.isFallPending)
    }
}
