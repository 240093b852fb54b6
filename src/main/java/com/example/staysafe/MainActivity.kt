package com.example.staysafe

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

class MainActivity : ComponentActivity() {

    /**
     * Registered as a property initializer, before the activity starts, as the Activity Result API
     * requires. Location counts as granted if either fine or coarse was allowed.
     * POST_NOTIFICATIONS is requested but its result is not checked.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            val smsGranted = permissions[Manifest.permission.SEND_SMS] == true

            val locationGranted =
                permissions[Manifest.permission.ACCESS_FINE_LOCATION] == true ||
                        permissions[Manifest.permission.ACCESS_COARSE_LOCATION] == true

            val callGranted = permissions[Manifest.permission.CALL_PHONE] == true

            val cameraGranted = permissions[Manifest.permission.CAMERA] == true

            if (!smsGranted) {
                Toast.makeText(
                    this,
                    "Permisiunea SMS este necesară pentru funcția SOS.",
                    Toast.LENGTH_LONG
                ).show()
            }

            if (!locationGranted) {
                Toast.makeText(
                    this,
                    "Permisiunea de locație este necesară pentru trimiterea poziției.",
                    Toast.LENGTH_LONG
                ).show()
            }

            if (!callGranted) {
                Toast.makeText(
                    this,
                    "Permisiunea de apel este necesară pentru apelarea automată.",
                    Toast.LENGTH_LONG
                ).show()
            }

            if (!cameraGranted) {
                Toast.makeText(
                    this,
                    "Permisiunea cameră este necesară pentru flash/strobe.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Requested on every launch. Permissions that are already granted come back without a
        // prompt.
        permissionLauncher.launch(
            arrayOf(
                Manifest.permission.SEND_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.CAMERA,
                Manifest.permission.POST_NOTIFICATIONS
            )
        )

        val prefs = getSharedPreferences("StaySafePrefs", MODE_PRIVATE)

        val fallDetectionEnabled =
            prefs.getBoolean("fall_detection_enabled", false)

        // Started only when enabled in prefs. The service keeps running after this activity is
        // gone.
        if (fallDetectionEnabled) {
            val serviceIntent = Intent(this, FallDetectionService::class.java)
            ContextCompat.startForegroundService(this, serviceIntent)
        }

        setContent {
            EmergencyMedicalScreen()
        }
    }

    override fun onDestroy() {
        // This runs on every destroy, including configuration changes, so any running alarm and
        // strobe stop with the activity.
        AlarmHolder.stopDangerEffects()
        super.onDestroy()
    }
}
