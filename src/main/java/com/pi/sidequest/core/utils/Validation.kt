/*
 * EditText checks for non-empty text, and for non-empty text that matches Android's email address
 * pattern.
 */
package com.pi.sidequest.core.utils

import android.text.TextUtils
import android.util.Patterns
import android.widget.EditText

fun EditText.containsString(): Boolean = !TextUtils.isEmpty(text.toString())

fun EditText.containsEmail(): Boolean = containsString() && Patterns.EMAIL_ADDRESS.matcher(text.toString()).matches()
