/*
 * Shared helpers: the notification channel constants, View extensions that hide or show the soft
 * keyboard, an Intent flag setter, a status bar setup, a device description string and a
 * five-digit random number.
 */
package com.dorraro.saver.util

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import java.util.Random

/**
 * The messaging service uses these both for the builder and for channel creation, so the ID must
 * stay identical in both places.
 */
const val CHANNEL_ID = "GENERAL_NOTIFICATION"
const val CHANNEL_NAME = "General Notification"

fun View.hideKeyboard() {
    val mInputMethodManager: InputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    mInputMethodManager.hideSoftInputFromWindow(
        windowToken, 0
    )
}

fun View.showKeyboard() {
    val inputMethodService: InputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodService.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun Intent.clearTopTask(): Intent {
    // Assigning flags replaces any flags already set. The launched activity becomes the root of a
    // new task, with the old task's activities cleared. The same Intent is returned for chaining.
    this.flags =
        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    return this
}

fun Window.transparentStatusBar() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//sdk is 23 and above
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE//make activity full screen
    } else {
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE//make activity full screen
    }
    statusBarColor = Color.TRANSPARENT//make status bar transparent
}

fun getModel(): String {
    // Produces the format "MANUFACTURER MODEL (RELEASE)".
    return Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.VERSION.RELEASE + ")"
}

fun random(): Int {
    val r = Random()
    // nextInt(89999) gives 0 to 89998, so adding 10000 yields 10000 to 99998. The result is always
    // five digits but can repeat across calls.
    return r.nextInt(89999) + 10000
}

fun printLog(tag: String, logMessage: String) {
}
