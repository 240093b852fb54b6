/*
 * Shared helpers seed and read the app's StaySafePrefs preferences, and turn Robolectric shadows
 * into plain results: the last SMS sent and the number of the next started activity.
 */
package com.example.staysafe

import android.content.Context
import android.content.SharedPreferences
import android.telephony.SmsManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSmsManager

/**
 * A getter, so each use fetches the Robolectric application of the current test.
 */
val app get() = RuntimeEnvironment.getApplication()

fun prefs(): SharedPreferences = app.getSharedPreferences("StaySafePrefs", Context.MODE_PRIVATE)

/** Stores the consent and the ICE number, and grants the given permissions. */
fun sosReady(iceNumber: String, vararg permissions: String) {
    prefs().edit().putBoolean("automation_accepted", true).putString("ice_number", iceNumber).commit()
    shadowOf(app).grantPermissions(*permissions)
}

/**
 * Holds only the most recent text, and is null when none was sent.
 */
fun sentSms(): ShadowSmsManager.TextSmsParams? =
    shadowOf(app.getSystemService(SmsManager::class.java)).lastSentTextMessageParams

/** The number of the next call placed, or null when none was. */
fun nextCall(): String? = shadowOf(app).nextStartedActivity?.data?.schemeSpecificPart
