package com.pi.general

import android.app.Activity
import android.content.Intent
import android.net.Uri

object IntentUtils {

    /** Lets the user pick an email app, with the address and subject filled in. */
    fun showEmailPrompt(activity: Activity, address: String, subject: String) {
        val email = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
        activity.startActivity(Intent.createChooser(email, null))
    }
}
