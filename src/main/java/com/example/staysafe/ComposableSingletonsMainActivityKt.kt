/*
 * Holds the fixed Compose content that the app's screens reuse: the root app tree wrapped in
 * MaterialTheme, and button and card content for setup, SOS, alarm, settings and medical record
 * actions. Each property is a composable lambda created once with the object, so callers get the
 * same instance on every recomposition instead of a new lambda. Label lambdas take a RowScope
 * receiver and the card content takes ColumnScope, so each can only be invoked inside a row or
 * column scope. None of them holds state, and all their text is fixed Romanian copy.
 */
package com.example.staysafe

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsMainActivityKt {
  /**
   * Keep this above themedAppContent. Object properties initialize in declaration order, and the
   * theme lambda reads this value while it is being set up.
   */
  val appContent: @Composable () -> Unit = {
    StaySafeApp()
  }

  // Root content: the app wrapped in the default Material theme
  val themedAppContent: @Composable () -> Unit = {
    MaterialTheme(content = appContent)
  }

  /**
   * Labels use 17.sp bold unless noted otherwise, while settingsLabel, stopAlarmLabel and the card
   * content use a different size or weight.
   */
  val finishSetupLabel: @Composable RowScope.() -> Unit = {
        Text(
          text = "Finalizează configurarea",
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold
        )
    }

  val cancelSosLabel: @Composable RowScope.() -> Unit = {
        Text(
          text = "Anulează SOS",
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold
        )
    }

  /**
   * Black weight at 18.sp makes this the heaviest and largest label in the object.
   */
  val stopAlarmLabel: @Composable RowScope.() -> Unit = {
        Text(
          text = "OPREȘTE ALARMA ȘI FLASH",
          fontSize = 18.sp,
          fontWeight = FontWeight.Black
        )
    }

  val medicalRecordLabel: @Composable RowScope.() -> Unit = {
        Text(
          text = "Dosar medical",
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold
        )
    }

  /**
   * At 14.sp this is smaller than the 17.sp action labels.
   */
  val settingsLabel: @Composable RowScope.() -> Unit = {
        Text(
          text = "Setări",
          fontSize = 14.sp,
          fontWeight = FontWeight.Bold
        )
    }

  /**
   * The ColumnScope receiver is not used for placement: an inner Column with 18.dp padding lays
   * out the title, an 8.dp gap and the feature line.
   */
  val freePlanCardContent: @Composable ColumnScope.() -> Unit = {
        Column(
          modifier = Modifier.padding(18.dp)
        ) {
            Text(
              text = "StaySafe FREE",
              color = staySafeBlue,
              fontSize = 14.sp,
              fontWeight = FontWeight.Black
            )
            Spacer(modifier = Modifier.height(8.dp))
            // A 20.sp line height over 14.sp text adds 6.sp between lines if the bullet-separated
            // feature list wraps.
            Text(
              text =
                "SOS automat • Detectare cădere • Dosar medical • Alertă cu locație",
              color = staySafeMuted,
              fontSize = 14.sp,
              lineHeight = 20.sp
            )
        }
    }

  val saveSettingsLabel: @Composable RowScope.() -> Unit = {
        Text(
          text = "Salvează setările",
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold
        )
    }

  /**
   * settingsBackLabel, medicalRecordBackLabel and medicalEditBackLabel render identical text and
   * style but stay separate properties, so each can change without affecting the others.
   */
  val settingsBackLabel: @Composable RowScope.() -> Unit = {
        Text(
          text = "Înapoi",
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold
        )
    }

  val editMedicalRecordLabel: @Composable RowScope.() -> Unit = {
        Text(
          text = "Modifică dosar medical",
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold
        )
    }

  val medicalRecordBackLabel: @Composable RowScope.() -> Unit = {
        Text(
          text = "Înapoi",
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold
        )
    }

  val saveMedicalRecordLabel: @Composable RowScope.() -> Unit = {
        Text(
          text = "Salvează dosarul",
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold
        )
    }

  val medicalEditBackLabel: @Composable RowScope.() -> Unit = {
        Text(
          text = "Înapoi",
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold
        )
    }

  val repeatVoiceMessageLabel: @Composable RowScope.() -> Unit = {
        Text(
          text = "Repetă mesajul vocal",
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold
        )
    }

  val closeEmergencyScreenLabel: @Composable RowScope.() -> Unit = {
        Text(
          text = "Închide ecran urgență",
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold
        )
    }
}
