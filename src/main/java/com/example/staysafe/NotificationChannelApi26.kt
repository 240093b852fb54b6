/*
 * Callers must check the SDK level themselves before calling create, because the annotation only
 * marks the requirement for lint.
 */
package com.example.staysafe

import android.app.NotificationChannel

/**
 * Wraps the NotificationChannel constructor, which needs API 26.
 */
@androidx.annotation.RequiresApi(value = 26)
public object NotificationChannelApi26 {

  public fun create(
    id: String,
    name: CharSequence,
    importance: Int,
  ): NotificationChannel = NotificationChannel(id, name, importance)

  // Does nothing.
  public fun m() {}
}
