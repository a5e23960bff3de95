package com.pi.general

import org.joda.time.DateTime
import org.joda.time.DateTimeUtils

/** Milliseconds from now until [date]; negative once the date has passed. */
fun getMillisRemainingUntilPresent(date: DateTime): Long =
    date.millis - DateTimeUtils.currentTimeMillis()

val DateTime.millisRemainingUntilPresent: Long
    @JvmName("millisRemainingUntilPresentOf") get() = getMillisRemainingUntilPresent(this)
