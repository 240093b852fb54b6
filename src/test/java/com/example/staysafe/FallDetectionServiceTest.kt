/*
 * Robolectric tests of FallDetectionService. A shadow accelerometer feeds readings to the listener
 * the service registers. triggerFallSos is called directly to check which preconditions block the
 * SOS, what text the SMS carries and which number is dialled.
 */
package com.example.staysafe

import android.Manifest
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FallDetectionServiceTest {

    /**
     * isFallPending is static and outlives each test. Clearing it keeps one test's pending fall
     * from suppressing the alert in the next.
     */
    @After
    fun clearPendingFall() {
        FallDetectionService.isFallPending = false
    }

    @Test
    fun spikeOverEighteenOpensFallAlertOnceWhilePending() {
        val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The accelerometer is registered before the service is created, so the service has a
        // sensor to listen to when it starts.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensorManager).addSensor(accelerometer)
        val service = Robolectric.buildService(FallDetectionService::class.java).create().get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        fun shake(x: Float, y: Float, z: Float) = shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, y, z)).build()
        )

        // The magnitude is sqrt(144+144+36) = 18 exactly, which must not alert, so only readings
        // strictly above 18 count as a spike.
        shake(12f, 12f, 6f)
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(FallDetectionService.isFallPending)

        // A magnitude of 20 is above 18, so this reading opens FallAlertActivity and marks the
        // fall pending.
        shake(20f, 0f, 0f)
        assertEquals(FallAlertActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(FallDetectionService.isFallPending)

        // After 31 s of main-looper time a second spike still opens nothing, because nothing has
        // cleared the pending flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        shake(20f, 0f, 0f)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun nothingIsSentWithoutConsentIceNumberOrSmsPermission() {
        // Each call breaks one precondition in turn: consent switched off, then a blank ICE
        // number, then SMS permission denied. None of them may send a text or place a call.
        sosReady("0755555555", Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE)
        prefs().edit().putBoolean("automation_accepted", false).commit()
        FallDetectionService.triggerFallSos(app)

        sosReady("")
        FallDetectionService.triggerFallSos(app)

        sosReady("0755555555")
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS)
        FallDetectionService.triggerFallSos(app)

        assertNull(sentSms())
        assertNull(nextCall())
    }

    @Test
    fun smsTextFollowsLocationPermissionAndLookup() {
        sosReady("0766666666", Manifest.permission.SEND_SMS)
        FallDetectionService.triggerFallSos(app)
        assertEquals("URGENTA MEDICALA! Posibila cadere detectata. Locatia nu este disponibila.", sentSms()?.text)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        FallDetectionService.triggerFallSos(app)
        // The location lookup finishes asynchronously, so the test polls for up to 10 s, idling
        // the main looper, until a new text replaces the one ending in "disponibila."
        val deadline = System.currentTimeMillis() + 10_000
        while (sentSms()?.text?.endsWith("disponibila.") == true && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("URGENTA MEDICALA! Posibila cadere detectata. Locatia nu a putut fi obtinuta.", sentSms()?.text)
    }

    @Test
    fun callNeedsCallPermissionAndBlankEmergencyNumberDials112() {
        sosReady("0777777777", Manifest.permission.SEND_SMS)
        // A blank emergency number dials 112, but only once CALL_PHONE is granted. Without that
        // permission the SMS still goes out and no call is placed.
        prefs().edit().putString("emergency_number", "").commit()
        FallDetectionService.triggerFallSos(app)
        assertEquals("0777777777", sentSms()?.destinationAddress)
        assertNull(nextCall())

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        FallDetectionService.triggerFallSos(app)
        assertEquals("112", nextCall())
    }
}
