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
   * Keep this above `lambda$501565067`. Object properties initialize in declaration order, and the
   * theme lambda reads this value while it is being set up.
   */
  val `lambda$_541868705`: @Composable () -> Unit = {
    StaySafeApp()
  }

  // Root content: the app wrapped in the default Material theme
  val `lambda$501565067`: @Composable () -> Unit = {
    MaterialTheme(content = `lambda$_541868705`)
  }

  /**
   * The RowScope receiver means these labels can only be invoked inside a row-scoped content slot.
   */
  val `lambda$_191384094`: @Composable RowScope.() -> Unit = {
        Text(
          text = "Finalizează configurarea",
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold
        )
    }

  val `lambda$1580588281`: @Composable RowScope.() -> Unit = {
        Text(
          text = "Anulează SOS",
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold
        )
    }

  /**
   * Black weight at 18sp sets this label apart from the Bold 17sp labels around it.
   */
  val `lambda$398339056`: @Composable RowScope.() -> Unit = {
        Text(
          text = "OPREȘTE ALARMA ȘI FLASH",
          fontSize = 18.sp,
          fontWeight = FontWeight.Black
        )
    }

  val `lambda$1377530142`: @Composable RowScope.() -> Unit = {
        Text(
          text = "Dosar medical",
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold
        )
    }

  val `lambda$1878139388`: @Composable RowScope.() -> Unit = {
        Text(
          text = "Setări",
          fontSize = 14.sp,
          fontWeight = FontWeight.Bold
        )
    }

  /**
   * Unlike the row labels, this takes a ColumnScope receiver. The inner Column adds 18dp padding
   * on every side.
   */
  val `lambda$_2135034657`: @Composable ColumnScope.() -> Unit = {
        Column(
          modifier = Modifier.padding(18.dp)
        ) {
            Text(
              text = "StaySafe FREE",
              color = staySafeBlue,
              fontSize = 14.sp,
              fontWeight = FontWeight.Black
            )
            // Leaves an 8dp gap between the title and the feature list.
            Spacer(modifier = Modifier.height(8.dp))
            // A 20sp line height on 14sp text gives 6sp of extra leading when the bullet list
            // wraps.
            Text(
              text =
                "SOS automat • Detectare cădere • Dosar medical • Alertă cu locație",
              color = staySafeMuted,
              fontSize = 14.sp,
              lineHeight = 20.sp
            )
        }
    }

  val `lambda$334918746`: @Composable RowScope.() -> Unit = {
        Text(
          text = "Salvează setările",
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold
        )
    }

  /**
   * The three "Înapoi" labels are separate values with identical content, so editing one leaves
   * the others unchanged.
   */
  val `lambda$_682423054`: @Composable RowScope.() -> Unit = {
        Text(
          text = "Înapoi",
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold
        )
    }

  val `lambda$835704727`: @Composable RowScope.() -> Unit = {
        Text(
          text = "Modifică dosar medical",
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold
        )
    }

  val `lambda$828256576`: @Composable RowScope.() -> Unit = {
        Text(
          text = "Înapoi",
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold
        )
    }

  val `lambda$1988941238`: @Composable RowScope.() -> Unit = {
        Text(
          text = "Salvează dosarul",
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold
        )
    }

  val `lambda$_351381986`: @Composable RowScope.() -> Unit = {
        Text(
          text = "Înapoi",
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold
        )
    }

  val `lambda$1251580469`: @Composable RowScope.() -> Unit = {
        Text(
          text = "Repetă mesajul vocal",
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold
        )
    }

  val `lambda$_190702868`: @Composable RowScope.() -> Unit = {
        Text(
          text = "Închide ecran urgență",
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold
        )
    }
}
