/*
 * Lets only one snackbar show at a time, through one lazily created shared instance whose open
 * flag is set on show and cleared by the dismiss callback.
 */
package com.pi.sidequest.core.utils

import com.google.android.material.snackbar.Snackbar

class SnackbarController {
    private var isSnackbarOpen = false

    companion object {
        private var instance: SnackbarController? = null

        @JvmStatic
        fun getInstance() =
            instance ?: SnackbarController().also { instance = it }
    }

    fun show(snackbar: Snackbar) {
        // A snackbar passed in while another is open is dropped, not queued.
        if (!isSnackbarOpen) {
            isSnackbarOpen = true
            snackbar.addCallback(object : Snackbar.Callback() {
                override fun onDismissed(snackbar: Snackbar?, event: Int) {
                    isSnackbarOpen = false
                    super.onDismissed(snackbar, event)
                }
            })
            snackbar.show()
        }
    }
}
