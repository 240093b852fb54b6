/*
 * Hosts the whole app in one activity. It asks for the runtime permissions that the SOS features
 * need, starts fall detection if it was enabled, and shows a Compose UI whose screens are switched
 * by a single string state in StaySafeApp. All screens share the "StaySafePrefs" file: setup and
 * settings write its keys, the medical screens read and write the record fields, and
 * FallDetectionService reads the same keys when it sends an SOS. The SOS button starts
 * AlarmHolder's alarm and strobe, which keep running across screens until stopped from home or
 * when the activity is destroyed.
 */
package com.example.staysafe

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat

class MainActivity : ComponentActivity() {

    /**
     * The launcher is registered in a property initializer because registerForActivityResult must
     * be called before the activity is started. The callback only shows one toast per missing
     * permission group and retries nothing.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            val smsGranted = permissions[Manifest.permission.SEND_SMS] == true

            // Either fine or coarse location counts as granted, the same rule the service uses
            // before asking for the last location.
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

        // The request runs on every onCreate, including after recreation such as a rotation;
        // permissions already granted come back granted without a prompt.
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

        // Restarts detection on every launch while the saved switch is on.
        if (fallDetectionEnabled) {
            val serviceIntent = Intent(this, FallDetectionService::class.java)
            ContextCompat.startForegroundService(this, serviceIntent)
        }

        setContent {
            ComposableSingletonsMainActivityKt.themedAppContent()
        }
    }

    override fun onDestroy() {
        // The alarm and strobe live in a singleton and would otherwise outlive the activity. This
        // runs on any destroy, configuration changes included.
        AlarmHolder.stopDangerEffects()
        super.onDestroy()
    }
}

val staySafeBlue = Color(0xFF1565C0)

val staySafeMuted = Color(0xFF5F6B7A)

/**
 * The medical record: each field's prefs key and the label it is shown and spoken with.
 */
private val medicalFields = listOf(
    "medical_name" to "Nume",
    "medical_blood_type" to "Grupa sanguină",
    "medical_allergies" to "Alergii",
    "medical_conditions" to "Afecțiuni",
    "medical_medications" to "Medicamente"
)

/**
 * Shows one screen at a time. A fresh install stays on setup until it is finished.
 */
@Composable
fun StaySafeApp() {
    val context = LocalContext.current
    // Remembered so the preferences lookup runs once while this composable stays in composition,
    // not on every recomposition.
    val prefs = remember {
        context.getSharedPreferences("StaySafePrefs", Context.MODE_PRIVATE)
    }

    // Plain remember, not rememberSaveable, so the current screen is lost when the activity is
    // recreated and the app returns to home or setup. A value outside the when branches would show
    // an empty surface.
    var screen by remember {
        mutableStateOf(if (prefs.getBoolean("setup_completed", false)) "home" else "setup")
    }

    Surface(modifier = Modifier.fillMaxSize()) {
        when (screen) {
            "setup" -> SetupScreen(prefs) { screen = "home" }
            "home" -> HomeScreen(
                onSos = { screen = "emergency" },
                onMedicalRecord = { screen = "medical" },
                onSettings = { screen = "settings" }
            )
            "settings" -> SettingsScreen(prefs) { screen = "home" }
            "medical" -> MedicalRecordScreen(
                prefs,
                onEdit = { screen = "medical_edit" },
                onBack = { screen = "home" }
            )
            "medical_edit" -> MedicalEditScreen(prefs) { screen = "medical" }
            "emergency" -> EmergencyMedicalScreen { screen = "home" }
        }
    }
}

@Composable
private fun StaySafeScreen(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Scroll is applied before padding, so the padding scrolls with the content. content runs in
    // ColumnScope, which lets callers use align on a child.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            text = title,
            color = staySafeBlue,
            fontSize = 26.sp,
            fontWeight = FontWeight.Black
        )
        content()
    }
}

@Composable
private fun StaySafeField(label: String, state: MutableState<String>) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
private fun StaySafeSwitch(label: String, state: MutableState<Boolean>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text = label, modifier = Modifier.weight(1f))
        Switch(checked = state.value, onCheckedChange = { state.value = it })
    }
}

@Composable
private fun SetupScreen(prefs: SharedPreferences, onDone: () -> Unit) {
    val iceNumber = remember { mutableStateOf("") }
    var automationAccepted by remember { mutableStateOf(false) }

    StaySafeScreen("Bun venit în StaySafe") {
        StaySafeField("Telefon contact ICE", iceNumber)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(
                checked = automationAccepted,
                onCheckedChange = { automationAccepted = it }
            )
            Text("Accept SOS automat: SMS către contactul ICE și apel de urgență")
        }
        Button(
            onClick = {
                prefs.edit()
                    .putString("ice_number", iceNumber.value)
                    .putBoolean("automation_accepted", automationAccepted)
                    .putBoolean("setup_completed", true)
                    .apply()
                onDone()
            },
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsMainActivityKt.finishSetupLabel
        )
    }
}

@Composable
private fun HomeScreen(onSos: () -> Unit, onMedicalRecord: () -> Unit, onSettings: () -> Unit) {
    val context = LocalContext.current
    // Read once when the screen enters composition. The flag is a plain field, not Compose state,
    // so later changes in the service don't update this button until the screen is shown again.
    var fallPending by remember { mutableStateOf(FallDetectionService.isFallPending) }

    StaySafeScreen("StaySafe") {
        // The alarm and strobe start before the send, so they run even if sending stops early for
        // missing consent, number or permission. triggerFallSos also clears any pending fall, and
        // then the app switches to the emergency screen.
        Button(
            onClick = {
                AlarmHolder.startDangerEffects(context)
                FallDetectionService.triggerFallSos(context)
                onSos()
            },
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .size(160.dp),
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFD32F2F))
        ) {
            Text(text = "SOS", fontSize = 44.sp, fontWeight = FontWeight.Black)
        }

        // The local copy hides the button right away, since the service flag itself is not
        // observed.
        if (fallPending) {
            Button(
                onClick = {
                    FallDetectionService.cancelPendingFall(context)
                    fallPending = false
                },
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsMainActivityKt.cancelSosLabel
            )
        }

        Button(
            onClick = { AlarmHolder.stopDangerEffects() },
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsMainActivityKt.stopAlarmLabel
        )
        Button(
            onClick = onMedicalRecord,
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsMainActivityKt.medicalRecordLabel
        )
        Button(
            onClick = onSettings,
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsMainActivityKt.settingsLabel
        )
        Card(
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsMainActivityKt.freePlanCardContent
        )
    }
}

@Composable
private fun SettingsScreen(prefs: SharedPreferences, onBack: () -> Unit) {
    val context = LocalContext.current
    // Each field is seeded from prefs once and edited locally; nothing is stored until Save is
    // pressed.
    val iceNumber = remember { mutableStateOf(prefs.getString("ice_number", "") ?: "") }
    val emergencyNumber = remember {
        mutableStateOf(prefs.getString("emergency_number", "112") ?: "112")
    }
    val automationAccepted = remember {
        mutableStateOf(prefs.getBoolean("automation_accepted", false))
    }
    val fallDetectionEnabled = remember {
        mutableStateOf(prefs.getBoolean("fall_detection_enabled", false))
    }

    StaySafeScreen("Setări") {
        StaySafeField("Telefon contact ICE", iceNumber)
        StaySafeField("Număr de urgență", emergencyNumber)
        StaySafeSwitch("SOS automat (SMS și apel)", automationAccepted)
        StaySafeSwitch("Detectare cădere", fallDetectionEnabled)
        // Save writes all four keys, then starts or stops the service to match the switch.
        // Starting a running service only delivers another onStartCommand, and stopping one that
        // isn't running does nothing, so repeated presses still leave at most one service. The
        // screen stays open after saving.
        Button(
            onClick = {
                prefs.edit()
                    .putString("ice_number", iceNumber.value)
                    .putString("emergency_number", emergencyNumber.value)
                    .putBoolean("automation_accepted", automationAccepted.value)
                    .putBoolean("fall_detection_enabled", fallDetectionEnabled.value)
                    .apply()

                val serviceIntent = Intent(context, FallDetectionService::class.java)
                if (fallDetectionEnabled.value) {
                    ContextCompat.startForegroundService(context, serviceIntent)
                } else {
                    context.stopService(serviceIntent)
                }
            },
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsMainActivityKt.saveSettingsLabel
        )
        Button(
            onClick = onBack,
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsMainActivityKt.settingsBackLabel
        )
    }
}

@Composable
private fun MedicalRecordScreen(prefs: SharedPreferences, onEdit: () -> Unit, onBack: () -> Unit) {
    StaySafeScreen("Dosar medical") {
        // Values are read from prefs during composition, and returning from the edit screen
        // re-enters composition, so saved edits appear.
        medicalFields.forEach { (key, label) ->
            Text(text = "$label: ${prefs.getString(key, "") ?: ""}", fontSize = 17.sp)
        }
        Button(
            onClick = onEdit,
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsMainActivityKt.editMedicalRecordLabel
        )
        Button(
            onClick = onBack,
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsMainActivityKt.medicalRecordBackLabel
        )
    }
}

@Composable
private fun MedicalEditScreen(prefs: SharedPreferences, onBack: () -> Unit) {
    // Holds one state per medical field, in the same order as medicalFields; on save the index
    // pairs each state with its key.
    val values = remember {
        medicalFields.map { (key, _) -> mutableStateOf(prefs.getString(key, "") ?: "") }
    }

    StaySafeScreen("Dosar medical") {
        medicalFields.forEachIndexed { index, (_, label) ->
            StaySafeField(label, values[index])
        }
        Button(
            onClick = {
                val editor = prefs.edit()
                medicalFields.forEachIndexed { index, (key, _) ->
                    editor.putString(key, values[index].value)
                }
                editor.apply()
                onBack()
            },
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsMainActivityKt.saveMedicalRecordLabel
        )
        // Back discards unsaved edits, since the states are dropped together with the screen.
        Button(
            onClick = onBack,
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsMainActivityKt.medicalEditBackLabel
        )
    }
}

/**
 * Shows the medical record and the ICE number as one message, and speaks it once the
 * text-to-speech engine is ready.
 */
@Composable
fun EmergencyMedicalScreen(onClose: () -> Unit) {
    val context = LocalContext.current
    // Built once per visit. Each field becomes "label: value." and the fields are joined by
    // spaces, so an empty field still appears as its label followed by ": ."; the ICE number comes
    // last.
    val message = remember {
        val prefs = context.getSharedPreferences("StaySafePrefs", Context.MODE_PRIVATE)
        "URGENȚĂ MEDICALĂ. " +
                medicalFields.joinToString(" ") { (key, label) ->
                    "$label: ${prefs.getString(key, "") ?: ""}."
                } +
                " Contact ICE: ${prefs.getString("ice_number", "") ?: ""}."
    }

    val tts = remember {
        // lateinit lets the init callback refer to the engine that is still being built; the
        // callback runs later, when engine has been assigned.
        lateinit var engine: TextToSpeech
        engine = TextToSpeech(context) { status ->
            if (status == TextToSpeech.SUCCESS) {
                // QUEUE_FLUSH drops anything still queued, so the repeat button restarts the
                // message instead of adding a second copy.
                engine.speak(message, TextToSpeech.QUEUE_FLUSH, null, "emergency_message")
            }
        }
        engine
    }

    // Keyed on the remembered engine, so the effect is set up once per visit and its dispose runs
    // when the screen leaves composition.
    DisposableEffect(tts) {
        EmergencyMedicalScreenOnDispose(tts)
    }

    StaySafeScreen("Ecran de urgență") {
        Text(text = message, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Button(
            onClick = {
                tts.speak(message, TextToSpeech.QUEUE_FLUSH, null, "emergency_message")
            },
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsMainActivityKt.repeatVoiceMessageLabel
        )
        Button(
            onClick = onClose,
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsMainActivityKt.closeEmergencyScreenLabel
        )
    }
}
