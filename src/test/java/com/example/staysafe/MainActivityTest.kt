/*
 * Robolectric Compose tests walk MainActivity's screens by their visible text: first-run setup,
 * the SOS action, speech on the emergency screen, settings and the medical record editor.
 * Activities start through ActivityScenario under an empty compose rule, which finds whatever
 * activity is showing. The results are read from shared preferences and from Robolectric shadows
 * for SMS, started activities and services, the media player, the camera torch and text-to-speech.
 */
package com.example.staysafe

import android.Manifest
import android.content.Context
import android.hardware.camera2.CameraManager
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The alarm and torch are held in AlarmHolder and the pending-fall flag is static. Both are
     * reset after each test so their effects can't leak into the next.
     */
    @After
    fun stopEffects() {
        AlarmHolder.stopDangerEffects()
        FallDetectionService.isFallPending = false
    }

    /**
     * Marks setup as done before launching, so the activity skips the setup form and opens the
     * home screen.
     */
    private fun launchHome(): ActivityScenario<MainActivity> {
        prefs().edit().putBoolean("setup_completed", true).commit()
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Scrolls first because the target may lie off-screen in a scrolling column. waitForIdle lets
     * recomposition and side effects settle before the test asserts anything.
     */
    private fun click(text: String) {
        rule.onNodeWithText(text).performScrollTo().performClick()
        rule.waitForIdle()
    }

    /**
     * Reads the most recently constructed engine, which is the one created by the latest SOS.
     */
    private fun lastTts() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    @Test
    fun setupStoresIceNumberAndConsentThenLaterLaunchesOpenHome() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Telefon contact ICE").performTextInput("0711111111")
            // onNode fails unless exactly one node matches, so the setup form has a single toggle:
            // the consent switch, as automation_accepted confirms below.
            rule.onNode(isToggleable()).performClick()
            click("Finalizează configurarea")
            rule.onNodeWithText("SOS").assertExists()
        }
        assertEquals("0711111111", prefs().getString("ice_number", null))
        assertTrue(prefs().getBoolean("automation_accepted", false))

        // The stored setup_completed flag sends this second launch straight to the home screen.
        ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("SOS").assertExists()
        rule.onNodeWithText("Finalizează configurarea").assertDoesNotExist()
    }

    @Test
    fun sosTextsIceCallsEmergencyNumberSoundsAlarmAndSpeaksRecordUntilStopped() {
        // Gives every media source a 1000 ms duration and no preparation delay, so the shadow
        // player can prepare and play the alarm.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val cameraManager = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // Registers camera "0" so that the torch has a device to switch on.
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        sosReady("0722222222", Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA)
        prefs().edit().putString("emergency_number", "0213").putString("medical_name", "Ion Popescu").commit()
        launchHome()

        click("SOS")
        assertEquals("0722222222", sentSms()?.destinationAddress)
        assertEquals("0213", nextCall())
        assertTrue(AlarmHolder.player!!.isPlaying)
        assertTrue(shadowOf(cameraManager).getTorchMode("0"))

        // The shadow engine does not initialise by itself. Firing onInit with SUCCESS is what
        // makes the screen speak its message.
        lastTts().onInitListener.onInit(TextToSpeech.SUCCESS)
        val message = lastTts().lastSpokenText
        assertTrue(message.contains("Nume: Ion Popescu.") && message.contains("Contact ICE: 0722222222."))
        // The spoken text must also appear verbatim on screen.
        rule.onNodeWithText(message).assertExists()

        // The stop button is on the home screen, so the emergency screen is closed first. Stopping
        // clears AlarmHolder.player and turns the torch off.
        click("Închide ecran urgență")
        click("OPREȘTE ALARMA ȘI FLASH")
        assertNull(AlarmHolder.player)
        assertFalse(shadowOf(cameraManager).getTorchMode("0"))
    }

    @Test
    fun emergencyScreenRepeatsMessageClosesHomeAndShutsDownSpeech() {
        launchHome()
        click("SOS")
        val tts = lastTts()
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)

        click("Repetă mesajul vocal")
        // Repeat speaks the same message again, giving two identical entries after the single
        // onInit.
        assertEquals(2, tts.spokenTextList.size)
        assertEquals(tts.spokenTextList[0], tts.spokenTextList[1])

        click("Închide ecran urgență")
        rule.onNodeWithText("SOS").assertExists()
        // Closing the screen disposes the effect, and its dispose result stops the engine and then
        // shuts it down.
        assertTrue(tts.isStopped && tts.isShutdown)
    }

    @Test
    fun settingsSaveStoresFieldsAndStartsOrStopsServiceWhileBackStoresNothing() {
        launchHome()
        click("Setări")
        rule.onNodeWithText("Telefon contact ICE").performTextInput("0733333333")
        // The emergency-number field shows 112 here, so the node is found by that text and its
        // content replaced.
        rule.onNodeWithText("112").performTextReplacement("0214")
        // Toggles are picked by position. Index 1 is the fall-detection switch, as stopping the
        // service at the next step confirms.
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.onAllNodes(isToggleable())[1].performClick()
        click("Salvează setările")
        assertEquals("0733333333", prefs().getString("ice_number", null))
        assertEquals("0214", prefs().getString("emergency_number", null))
        assertTrue(prefs().getBoolean("automation_accepted", false))
        assertTrue(prefs().getBoolean("fall_detection_enabled", false))
        assertEquals(FallDetectionService::class.java.name, shadowOf(app).nextStartedService.component?.className)

        // Turning index 1 off and saving stops FallDetectionService.
        rule.onAllNodes(isToggleable())[1].performClick()
        click("Salvează setările")
        assertEquals(FallDetectionService::class.java.name, shadowOf(app).nextStoppedService.component?.className)

        // Back discards the edited 999: the stored value stays 0214 and the home screen shows
        // again.
        rule.onNodeWithText("0214").performTextReplacement("999")
        click("Înapoi")
        rule.onNodeWithText("SOS").assertExists()
        assertEquals("0214", prefs().getString("emergency_number", null))
    }

    @Test
    fun medicalEditorSavesFiveFieldsShownOnRecordWhileBackKeepsThem() {
        launchHome()
        click("Dosar medical")
        click("Modifică dosar medical")
        val values = listOf("Ion Popescu", "A2", "Penicilină", "Diabet", "Insulină")
        // zip pairs each field label with its value, so the two lists must stay in the same order
        // as the preference keys checked below.
        listOf("Nume", "Grupa sanguină", "Alergii", "Afecțiuni", "Medicamente").zip(values) { label, value ->
            rule.onNodeWithText(label).performTextInput(value)
        }
        click("Salvează dosarul")
        rule.onNodeWithText("Alergii: Penicilină").assertExists()
        assertEquals(values, listOf("medical_name", "medical_blood_type", "medical_allergies",
            "medical_conditions", "medical_medications").map { prefs().getString(it, null) })

        click("Modifică dosar medical")
        // An edit made before Back is dropped, so both the record screen and the stored preference
        // keep the saved name.
        rule.onNodeWithText("Ion Popescu").performTextReplacement("Altcineva")
        click("Înapoi")
        rule.onNodeWithText("Nume: Ion Popescu").assertExists()
        assertEquals("Ion Popescu", prefs().getString("medical_name", null))
    }

    @Test
    fun cancelSosShowsWhileFallIsPendingAndClearsIt() {
        // Set before launch, so the home screen opens with a fall pending and shows its cancel
        // button.
        FallDetectionService.isFallPending = true
        launchHome()
        click("Anulează SOS")
        assertFalse(FallDetectionService.isFallPending)
        rule.onNodeWithText("Anulează SOS").assertDoesNotExist()
    }
}
