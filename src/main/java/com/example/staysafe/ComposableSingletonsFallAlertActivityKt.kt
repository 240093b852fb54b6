/*
 * Holds the fall alert screen's two fixed button labels, cancel SOS and send SOS now, as
 * row-scoped composable lambdas created once.
 */
package com.example.staysafe

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsFallAlertActivityKt {
  /**
   * Both labels here share 18.sp bold text.
   */
  val cancelSosLabel: @Composable RowScope.() -> Unit = {
        Text(
          text = "Sunt OK - Anulează SOS",
          fontSize = 18.sp,
          fontWeight = FontWeight.Bold
        )
    }

  val sendSosNowLabel: @Composable RowScope.() -> Unit = {
        Text(
          text = "Trimite SOS acum",
          fontSize = 18.sp,
          fontWeight = FontWeight.Bold
        )
    }
}
