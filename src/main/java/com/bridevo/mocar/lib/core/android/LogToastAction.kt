package com.bridevo.mocar.lib.core.android

import android.widget.Toast
import com.bridevo.mocar.lib.core.android.app.androidApp

/**
 * A callable that shows its stored text as a long toast (duration 1) each time it runs.
 */
private class LogToastAction(private val str: String): ()->Unit {
  override fun invoke() {
    Toast.makeText(androidApp, str, 1).show()
  }
}
