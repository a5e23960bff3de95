/*
 * Screen that requests a password reset for an email address. Tapping submit validates the field
 * first; only input that passes containsEmail reaches the coroutine that shows the loader, calls
 * the repository and closes the screen.
 */
package com.pi.sidequest.ui.launch

import android.os.Bundle

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.pi.general.getString
import com.pi.general.toggleVisibility
import com.pi.sidequest.R
import com.pi.sidequest.core.utils.containsEmail
import com.pi.sidequest.ui.AbstractBaseActivity

import java.util.concurrent.CancellationException

import kotlinx.android.synthetic.main.activity_forgot_password.*
import kotlinx.coroutines.launch

class ForgotPasswordActivity : AbstractBaseActivity() {
    override fun getCoordinator(): CoordinatorLayout
        = findViewById(R.id.coordinator)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        setupClickListeners()
    }

    private fun setupClickListeners() {
        bSubmit.setOnClickListener { validateForgotPassword() }
    }

    private fun validateForgotPassword() {
        if (!etEmail.containsEmail()) {
            showError(R.string.validation_please_enter_email)
            return
        }

        forgotPassword()
    }

    /**
     * On success the activity finishes with the loader still visible; any other failure shows the
     * error and hides the loader so the user can submit again.
     */
    private fun forgotPassword() = launch {
        try {
            showLoading(true)
            repository.resetPassword(etEmail.getString().trim())
            finish()
        } catch (e: CancellationException) {
            // Cancellation of the coroutine is ignored.
        } catch (e: Exception) {
            showError(e)
            showLoading(false)
        }
    }

    private fun showLoading(loading: Boolean) {
        pbLoading.toggleVisibility(loading)
    }
}
