package com.pi.sidequest

import android.util.Log
import com.bugsnag.android.Bugsnag
import timber.log.Timber

class BugsnagTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Only errors that carry a throwable are reported; every other log is dropped.
        if (priority == Log.ERROR && t != null) {
            Bugsnag.notify(t)
        }
    }
}
