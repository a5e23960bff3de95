/*
 * Runs the sign-in and sign-up screen. The user either types an email and password or goes through
 * the FirebaseUI Google flow. Each path ends in a repository call whose returned user is stored in
 * userManager before MainActivity opens and this screen finishes. One loginMethod field drives the
 * form, but applyLoginMethod flips it after rendering, so validateLogin, onSaveInstanceState and
 * the switch button all read it as the opposite of what is shown. Repository calls run as
 * coroutines started by launch, with showLoading wrapped around them.
 */
package com.pi.sidequest.ui.launch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.google.firebase.auth.FirebaseAuth
import com.pi.general.getString
import com.pi.general.hide
import com.pi.general.makeSystemBarTransparent
import com.pi.general.show
import com.pi.general.toggleVisibility
import com.pi.ioc.servicecontainer.ServiceContainer
import com.pi.sidequest.R
import com.pi.sidequest.core.analytics.ScreenAnalytic
import com.pi.sidequest.core.repositories.SidequestRepository
import com.pi.sidequest.core.utils.containsEmail
import com.pi.sidequest.core.utils.containsString
import com.pi.sidequest.ui.AbstractBaseActivity
import com.pi.sidequest.ui.main.MainActivity
import java.util.concurrent.CancellationException
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.coroutines.launch

class LoginActivity : AbstractBaseActivity() {

    /**
     * Starts as SIGN_UP so a fresh screen renders the sign-up form; after the first
     * applyLoginMethod call it holds the other mode.
     */
    private var loginMethod: LoginMethod = LoginMethod.SIGN_UP

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        repository = ServiceContainer.get(SidequestRepository::class.java)

        if (savedInstanceState != null) {
            // Restores the mode that was on screen. If LOGIN was shown, the field held SIGN_UP and
            // LOGIN was saved, so applyLoginMethod below renders LOGIN and stores SIGN_UP again.
            loginMethod = savedInstanceState.getSerializable(KEY_METHOD) as LoginMethod
        } else {
            // Only a fresh start checks for a stored session; a logged-in user is sent straight on
            // to MainActivity.
            if (userManager.isLoggedIn()) {
                openMain()
            } else {
                loginMethod =
                    LoginMethod.SIGN_UP
            }
        }

        setContentView(R.layout.activity_login)
        initView()
        // Rendered once per creation: each call flips the stored mode, so rendering again on every
        // resume would switch the form.
        applyLoginMethod()
        reportScreenViewToAnalytics()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_FIREBASE_UI -> {

                if (resultCode == Activity.RESULT_OK) {
                    // A successful FirebaseUI result leaves a signed-in Firebase user. Its ID
                    // token, read without forcing a refresh, is sent to the backend, and a null
                    // user or token ends with nothing shown.
                    FirebaseAuth.getInstance().currentUser?.getIdToken(false)
                        ?.addOnSuccessListener { result ->
                            result.token?.let { registerFirebase(it) }
                        }
                    return
                } else {
                    val response = IdpResponse.fromResultIntent(data)
                    // With no response in the intent there is nothing to report, so the screen
                    // stays as it is.
                    if (response == null) {
                        return
                    } else {
                        if (response.error != null) {
                            // Account already exists: link the returned credential to the current user
                            if (response.error!!.errorCode == 10) {
                                val credentialForLinking = response.credentialForLinking
                                // Without a credential to link, nothing is shown and the user
                                // stays on this screen.
                                if (credentialForLinking == null) {
                                    return
                                }
                                // After linking, the linked user's token goes through the same
                                // registerFirebase path as a plain success; only the success of
                                // the link is listened for here.
                                FirebaseAuth.getInstance().currentUser?.linkWithCredential(
                                    credentialForLinking
                                )?.addOnSuccessListener {
                                    it.user.getIdToken(false)
                                        .addOnSuccessListener { result ->
                                            result.token?.let { registerFirebase(it) }
                                        }
                                }
                                return
                            }
                        }

                        // Every other FirebaseUI error reaches this point, and it is shown only
                        // when it carries a message.
                        if (response.error != null) {
                            response.error!!.message?.let { message ->
                                showError(
                                    message
                                )
                            }
                        }
                    }
                }
            }

        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saves the mode on screen, the opposite of the already-flipped one, which onCreate renders
        // again after recreation.
        outState.putSerializable(
            KEY_METHOD,
            if (loginMethod == LoginMethod.LOGIN) LoginMethod.SIGN_UP else LoginMethod.LOGIN
        )
    }

    override fun getCoordinator(): CoordinatorLayout {
        return findViewById(R.id.coordinator)
    }

    override fun getScreenNameForAnalytics(): ScreenAnalytic {
        return ScreenAnalytic.LOGIN
    }

    // Internal

    private fun openMain() {
        val intent = Intent(
            this,
            MainActivity::class.java
        )
        startActivity(intent)
        // finish() keeps the login screen out of the back stack once the user moves on.
        finish()
    }

    private fun initView() {
        makeSystemBarTransparent()

        vGoogleLogin.setOnClickListener {
            startFirebaseUi()
        }
        tvForgotPassword.setOnClickListener {
            val intent = Intent(this, ForgotPasswordActivity::class.java)
            startActivity(intent)
        }
        ivRevealPassword.setOnClickListener {
            // Changing the transformation method can move the cursor, so its end position is kept
            // and restored. A null method shows the password as plain text, and a
            // PasswordTransformationMethod masks it again.
            val startSelection = etPassword.selectionEnd
            if (etPassword.transformationMethod == null) {
                etPassword.transformationMethod = PasswordTransformationMethod()
            } else {
                etPassword.transformationMethod = null
            }
            etPassword.setSelection(startSelection)
        }
        tvSwitchLogin.setOnClickListener {
            // Each tap renders the stored, already-opposite mode and flips it again, so taps
            // alternate between the two forms.
            applyLoginMethod()
        }
    }

    /**
     * Applies the UI for the current mode, then flips the stored mode to its opposite, so after
     * each call loginMethod names the mode the switch button offers, not the one on screen.
     */
    private fun applyLoginMethod() {
        when (loginMethod) {
            LoginMethod.SIGN_UP -> {
                tvGoogleLogin.setText(R.string.login_sign_up_google)
                bLogin.setText(R.string.login_sign_up)
                // Both branches set the same listener. Which request it makes is decided at click
                // time by validateLogin, from the flipped field.
                bLogin.setOnClickListener {
                    validateLogin()
                }
                tvSwitchLogin.setText(R.string.login_sign_in)
                loginMethod =
                    LoginMethod.LOGIN
                vLogin.show()
                tvSwitchLogin.show()
                tvAccept.hide()
            }
            LoginMethod.LOGIN -> {
                tvGoogleLogin.setText(R.string.login_sign_in_google)
                bLogin.setText(R.string.login_sign_in)
                bLogin.setOnClickListener {
                    validateLogin()
                }
                tvSwitchLogin.setText(R.string.login_sign_up)
                loginMethod =
                    LoginMethod.SIGN_UP
                vLogin.show()
                tvSwitchLogin.show()
                tvAccept.hide()
            }
        }
    }

    private fun startFirebaseUi() {
        // Choose authentication providers
        val providers = arrayListOf(
            AuthUI.IdpConfig.GoogleBuilder().build()
        )

        // Only the Google provider is offered; the result comes back to onActivityResult under
        // REQUEST_CODE_FIREBASE_UI.
        val signInIntent = AuthUI.getInstance()
            .createSignInIntentBuilder()
            .setAvailableProviders(providers)
            .build()

        startActivityForResult(signInIntent, REQUEST_CODE_FIREBASE_UI)
    }

    private fun validateLogin() {
        // Email is checked before password, so when both fields are invalid only the email message
        // shows.
        if (etEmail.containsEmail()) {
            if (etPassword.containsString()) {
                when {
                    // Read against the flip: with the sign-up form on screen the field holds
                    // LOGIN, so registerEmail runs; with the sign-in form on screen it holds
                    // SIGN_UP, so login runs.
                    loginMethod == LoginMethod.LOGIN -> registerEmail()
                    loginMethod == LoginMethod.SIGN_UP -> login()
                }
            } else {
                showError(R.string.validation_enter_password)
            }
        } else {
            showError(R.string.validation_please_enter_email)
        }
    }

    /**
     * Exchanges a Firebase ID token for this app's user through the repository. Loading stays on
     * after success because navigateToMain finishes the activity. A cancellation is swallowed
     * without resetting the form, while any other failure re-enables it and shows the error.
     */
    internal fun registerFirebase(token: String) = launch {
        try {
            showLoading(true)
            val firebaseRegistrationResult = repository.registerFirebase(token)
            val user = firebaseRegistrationResult.data.user
            navigateToMain(
                user.id,
                user.email,
                user.token
            )
        } catch (e: CancellationException) {
        } catch (e: Exception) {
            showLoading(false)
            showError(e)
        }
    }

    // registers user
    private fun registerEmail() = launch {
        try {
            showLoading(true)
            // Both fields are trimmed, so leading or trailing spaces in the password are dropped
            // before it is sent.
            val email = etEmail.getString().trim()
            val password = etPassword.getString().trim()
            val registrationResult = repository.registerEmail(email, password)
            val user = registrationResult.data.user
            navigateToMain(
                user.id,
                user.email,
                user.token
            )
        } catch (e: CancellationException) {
        } catch (e: Exception) {
            showLoading(false)
            showError(e)
        }
    }

    // login user
    private fun login() = launch {
        try {
            showLoading(true)
            val email = etEmail.getString().trim()
            val password = etPassword.getString().trim()
            // Same flow and error handling as registerEmail; only the repository call differs.
            val loginResult = repository.login(email, password)
            val user = loginResult.data.user
            navigateToMain(
                user.id,
                user.email,
                user.token
            )
        } catch (e: CancellationException) {
        } catch (e: Exception) {
            showLoading(false)
            showError(e)
        }
    }

    private fun showLoading(isLoading: Boolean) {
        // One flag drives these controls. While it is true, the spinner shows and the Google
        // button, submit button, both fields and the switch are disabled, so no second request can
        // start from them. The reveal and forgot-password controls stay active.
        pbLoading.toggleVisibility(isLoading)
        vGoogleLogin.isEnabled = !isLoading
        bLogin.isEnabled = !isLoading
        etEmail.isEnabled = !isLoading
        etPassword.isEnabled = !isLoading
        tvSwitchLogin.isEnabled = !isLoading
    }

    private fun navigateToMain(userId: String, email: String, token: String) {
        // Stores the user before MainActivity starts, and finish() removes this screen from the
        // back stack. RESULT_OK tells a launch screen waiting for this one that the user is in.
        userManager.userId = userId
        userManager.userToken = token
        userManager.email = email
        val intent = Intent(
            this,
            MainActivity::class.java
        )
        startActivity(intent)
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * The two forms the screen can render. As an enum the value is Serializable, so it can go into
     * the saved-state bundle.
     */
    private enum class LoginMethod {
        SIGN_UP,
        LOGIN
    }

    companion object {
        /**
         * Bundle key under which onSaveInstanceState stores the on-screen mode for onCreate to
         * read back.
         */
        private const val KEY_METHOD = "key.loginMethod"
        /**
         * Matched in onActivityResult to recognise the result of the FirebaseUI sign-in started by
         * startFirebaseUi.
         */
        private const val REQUEST_CODE_FIREBASE_UI = 1
    }
}
