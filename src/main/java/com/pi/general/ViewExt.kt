package com.pi.general

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.toggleVisibility(visible: Boolean) = if (visible) show() else hide()

fun EditText.getString(): String = text.toString()

/** Shows the text, or hides the view when there is no text. */
fun TextView.setTextOrHide(value: CharSequence?) {
    if (value.isNullOrEmpty()) {
        hide()
    } else {
        text = value
        show()
    }
}

/** Lays the content out behind a transparent status bar. */
fun Activity.makeSystemBarTransparent() {
    window.decorView.systemUiVisibility =
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    window.statusBarColor = Color.TRANSPARENT
}
