/*
 * Drives two danger effects together: a looping alarm sound and a camera-torch strobe that toggles
 * through a main-thread Handler. Each start first runs the matching stop, so a second start
 * replaces the running effect and never stacks a second player or toggle loop. The runnable reads
 * the strobe state from the singleton's fields on every tick, and stopStrobe resets those fields.
 */
package com.example.staysafe

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.core.content.ContextCompat

object AlarmHolder {

    /**
     * This is null whenever no alarm is playing, because stopAlarm clears it even if stop or
     * release throws.
     */
    var player: MediaPlayer? = null

    private val handler = Handler(Looper.getMainLooper())

    private var cameraManager: CameraManager? = null
    private var cameraId: String? = null

    private var flashActive = false
    private var flashOn = false

    /**
     * Each run flips the torch and reposts itself 350 ms later, so the light is on for 350 ms and
     * then off for 350 ms. The loop ends when flashActive is false or when cameraId is null,
     * because that elvis return exits before the repost. A failing setTorchMode is swallowed and
     * the loop keeps going.
     */
    private val flashRunnable = object : Runnable {
        override fun run() {
            if (!flashActive) return

            try {
                flashOn = !flashOn

                cameraManager?.setTorchMode(
                    cameraId ?: return,
                    flashOn
                )
            } catch (e: Exception) {
                // ignore
            }

            handler.postDelayed(this, 350)
        }
    }

    fun startDangerEffects(context: Context) {
        startAlarm(context)
        startStrobe(context)
    }

    fun stopDangerEffects() {
        stopAlarm()
        stopStrobe()
    }

    private fun startAlarm(context: Context) {
        stopAlarm()

        try {
            player = MediaPlayer.create(context, R.raw.alarm).apply {
                isLooping = true
                start()
            }
        } catch (e: Exception) {
            Toast.makeText(
                context,
                "Nu pot porni alarma sonoră.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun stopAlarm() {
        try {
            player?.stop()
            player?.release()
        } catch (e: Exception) {
            // ignore
        }

        player = null
    }

    private fun startStrobe(context: Context) {
        // Stopping first removes any queued tick, so the handler never holds two pending copies of
        // flashRunnable.
        stopStrobe()

        val hasCameraPermission =
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED

        if (!hasCameraPermission) {
            Toast.makeText(
                context,
                "Permisiunea cameră lipsește pentru flash.",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        try {
            cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            // The strobe uses the first camera the system lists; if setTorchMode fails on it, the
            // runnable swallows the error.
            cameraId = cameraManager?.cameraIdList?.firstOrNull()

            if (cameraId.isNullOrBlank()) {
                Toast.makeText(
                    context,
                    "Nu am găsit lanterna telefonului.",
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            flashActive = true
            // Starting from off means the first tick turns the torch on.
            flashOn = false
            handler.post(flashRunnable)

        } catch (e: Exception) {
            Toast.makeText(
                context,
                "Nu pot porni flash-ul.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun stopStrobe() {
        flashActive = false
        handler.removeCallbacks(flashRunnable)

        try {
            if (!cameraId.isNullOrBlank()) {
                // Turns the torch off in case the loop stopped while the light was lit.
                cameraManager?.setTorchMode(cameraId ?: return, false)
            }
        } catch (e: Exception) {
            // ignore
        }

        flashOn = false
        cameraManager = null
        cameraId = null
    }
}
