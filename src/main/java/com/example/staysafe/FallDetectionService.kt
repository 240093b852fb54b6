/*
 * Runs as a foreground service that watches the accelerometer and, on a hard jolt, marks a fall as
 * pending and opens an alert screen. The companion holds the shared pending flag and the SOS path,
 * which other components reach with only a Context: cancelPendingFall clears the flag, and
 * triggerFallSos clears it and sends. Sending reads the saved preferences and checks permissions,
 * then fetches the last known location if allowed. It then texts the ICE contact and, if
 * permitted, dials the emergency number.
 */
package com.example.staysafe

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.telephony.SmsManager
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import kotlin.math.sqrt

class FallDetectionService : Service() {

    private lateinit var sensorManager: SensorManager
    /**
     * Holds the time in ms of the last accepted fall; starting at 0 lets the first jolt pass the
     * 30-second cooldown.
     */
    private var lastFallTime = 0L

    companion object {
        /**
         * The sensor callback and the companion calls both use this flag, and Volatile makes each
         * write visible to other threads at once. While it is true, new jolts are ignored.
         */
        @Volatile
        var isFallPending: Boolean = false

        fun cancelPendingFall(context: Context) {
            isFallPending = false
            Toast.makeText(context, "SOS anulat.", Toast.LENGTH_SHORT).show()
        }

        fun triggerFallSos(context: Context) {
            isFallPending = false
            sendFallSos(context)
        }

        /**
         * Stops with a toast at the first missing prerequisite, in this order: automation not
         * accepted, blank ICE number, no SMS permission. Location is optional. Without either
         * location permission, the message says the location is unavailable. Otherwise the last
         * fix is fetched asynchronously and the SMS goes out from a listener, so this method
         * returns before anything is sent.
         */
        private fun sendFallSos(context: Context) {
            val prefs = context.getSharedPreferences("StaySafePrefs", Context.MODE_PRIVATE)

            val automationAccepted = prefs.getBoolean("automation_accepted", false)
            if (!automationAccepted) {
                Toast.makeText(
                    context,
                    "Trimiterea automată SOS nu este activată.",
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            val phoneNumber = prefs.getString("ice_number", "") ?: ""
            // The "112" default applies only when the key was never saved; a saved blank value is
            // caught later by ifBlank in sendSmsAndCall.
            val emergencyNumber = prefs.getString("emergency_number", "112") ?: "112"

            if (phoneNumber.isBlank()) {
                Toast.makeText(
                    context,
                    "Nu există contact ICE salvat.",
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            val hasSmsPermission =
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.SEND_SMS
                ) == PackageManager.PERMISSION_GRANTED

            val hasFineLocation =
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED

            val hasCoarseLocation =
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED

            if (!hasSmsPermission) {
                Toast.makeText(
                    context,
                    "Permisiunea SMS lipsește.",
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            if (!hasFineLocation && !hasCoarseLocation) {
                sendSmsAndCall(
                    context = context,
                    phoneNumber = phoneNumber,
                    emergencyNumber = emergencyNumber,
                    message = "URGENTA MEDICALA! Posibila cadere detectata. Locatia nu este disponibila."
                )
                return
            }

            val fusedLocationClient =
                LocationServices.getFusedLocationProviderClient(context)

            // lastLocation can succeed with a null location when no fix is cached, and that case
            // gets its own wording; a failure uses a third wording. Each of the three paths calls
            // sendSmsAndCall once.
            fusedLocationClient.lastLocation
                .addOnSuccessListener { location ->
                    val message = if (location != null) {
                        val lat = location.latitude
                        val lng = location.longitude
                        val locationUrl = "https://maps.google.com/?q=$lat,$lng"

                        "URGENTA MEDICALA! Posibila cadere detectata. " +
                                "Locatia mea: $locationUrl"
                    } else {
                        "URGENTA MEDICALA! Posibila cadere detectata. " +
                                "Locatia nu este disponibila."
                    }

                    sendSmsAndCall(
                        context = context,
                        phoneNumber = phoneNumber,
                        emergencyNumber = emergencyNumber,
                        message = message
                    )
                }
                .addOnFailureListener {
                    sendSmsAndCall(
                        context = context,
                        phoneNumber = phoneNumber,
                        emergencyNumber = emergencyNumber,
                        message = "URGENTA MEDICALA! Posibila cadere detectata. " +
                                "Locatia nu a putut fi obtinuta."
                    )
                }
        }

        /**
         * The SMS and the call are independent. A failed send only shows a toast and the call is
         * still attempted, and a missing CALL_PHONE permission skips the call silently after the
         * text.
         */
        private fun sendSmsAndCall(
            context: Context,
            phoneNumber: String,
            emergencyNumber: String,
            message: String
        ) {
            try {
                val smsManager: SmsManager =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        context.getSystemService(SmsManager::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        SmsManager.getDefault()
                    }

                // The sent and delivery intents are null, so no report comes back, and the success
                // toast means only that the message was handed to the system.
                smsManager.sendTextMessage(
                    phoneNumber,
                    null,
                    message,
                    null,
                    null
                )

                Toast.makeText(
                    context,
                    "SOS cădere trimis.",
                    Toast.LENGTH_LONG
                ).show()

            } catch (e: Exception) {
                Toast.makeText(
                    context,
                    "Eroare la trimiterea SMS.",
                    Toast.LENGTH_LONG
                ).show()
            }

            val hasCallPermission =
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.CALL_PHONE
                ) == PackageManager.PERMISSION_GRANTED

            if (!hasCallPermission) return

            try {
                // A saved blank number, such as an emptied settings field, falls back to 112.
                val numberToCall = emergencyNumber.ifBlank { "112" }

                val callIntent = Intent(
                    Intent.ACTION_CALL,
                    Uri.parse("tel:$numberToCall")
                ).apply {
                    // The context here may not be an Activity, and starting an activity from a
                    // non-activity context requires a new task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }

                context.startActivity(callIntent)

            } catch (e: Exception) {
                Toast.makeText(
                    context,
                    "Nu pot porni apelul automat.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private val sensorListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            event ?: return

            val x = event.values[0]
            val y = event.values[1]
            val z = event.values[2]

            // Computes the magnitude of the acceleration vector with gravity included. A phone
            // lying still reads about 9.8, while x=15, y=0, z=12 gives sqrt(369) ≈ 19.2, which
            // passes the threshold of 18.
            val acceleration =
                sqrt((x * x + y * y + z * z).toDouble())

            val now = System.currentTimeMillis()

            // A fall counts only when the reading is above 18, more than 30,000 ms after the last
            // accepted fall, and while no earlier fall is still pending.
            if (acceleration > 18 && now - lastFallTime > 30000 && !isFallPending) {
                lastFallTime = now
                // The flag is set before the alert opens, so later jolts are ignored until cancel,
                // trigger or a failed launch clears it.
                isFallPending = true

                Toast.makeText(
                    this@FallDetectionService,
                    "Posibilă cădere detectată.",
                    Toast.LENGTH_LONG
                ).show()

                try {
                    val alertIntent = Intent(
                        this@FallDetectionService,
                        FallAlertActivity::class.java
                    ).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // Combined with SINGLE_TOP, this reuses an alert screen already in the
                        // task and clears anything above it, instead of stacking a new one.
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    }

                    startActivity(alertIntent)

                } catch (e: Exception) {
                    Toast.makeText(
                        this@FallDetectionService,
                        "Eroare la deschiderea ecranului de alertă.",
                        Toast.LENGTH_LONG
                    ).show()

                    // No screen exists to resolve the fall, so clearing the flag lets the next
                    // jolt try again.
                    isFallPending = false
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    override fun onCreate() {
        super.onCreate()
        // This comes first because a service started with startForegroundService must call
        // startForeground soon after starting, or the system stops it.
        startForegroundNotification()

        sensorManager =
            getSystemService(Context.SENSOR_SERVICE) as SensorManager

        val accelerometer =
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

        if (accelerometer != null) {
            sensorManager.registerListener(
                sensorListener,
                accelerometer,
                SensorManager.SENSOR_DELAY_NORMAL
            )

            Toast.makeText(
                this,
                "Detectarea căderii este activă.",
                Toast.LENGTH_SHORT
            ).show()

        } else {
            Toast.makeText(
                this,
                "Telefonul nu are senzor accelerometru.",
                Toast.LENGTH_LONG
            ).show()

            // Without an accelerometer there is nothing to watch, so the service stops itself and
            // onDestroy runs.
            stopSelf()
        }
    }

    override fun onDestroy() {
        // Guards the case where onCreate did not reach the sensorManager assignment.
        if (::sensorManager.isInitialized) {
            sensorManager.unregisterListener(sensorListener)
        }

        Toast.makeText(
            this,
            "Detectarea căderii s-a oprit.",
            Toast.LENGTH_SHORT
        ).show()

        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // Asks the system to recreate the service after it is killed, and onCreate then registers
        // the listener again. The intent is not read.
        return START_STICKY
    }

    private fun startForegroundNotification() {
        val channelId = "fall_detection_channel"
        // The id is nonzero because startForeground rejects an id of 0.
        val notificationId = 1001

        // Notification channels exist only from API 26; earlier releases ignore the channel id
        // passed to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "Detectare cădere",
                NotificationManager.IMPORTANCE_LOW
            )

            val manager =
                getSystemService(NotificationManager::class.java)

            manager.createNotificationChannel(channel)
        }

        val notification = NotificationCompat.Builder(this, channelId)
            .setContentTitle("StaySafe activ")
            .setContentText("Detectarea căderii rulează în fundal.")
            .setSmallIcon(android.R.drawable.ic_dialog_alert)
            .setOngoing(true)
            .build()

        startForeground(notificationId, notification)
    }
}
