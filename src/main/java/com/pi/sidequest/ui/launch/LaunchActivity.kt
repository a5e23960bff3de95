/*
 * Entry screen that routes a user through terms acceptance, then login, then the main screen.
 * proceed picks the first unmet step each time it runs; terms and login open for a result, and
 * onActivityResult re-enters proceed on success, so the flow repeats until both conditions hold
 * and MainActivity replaces this screen.
 */
package com.pi.sidequest.ui.launch

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.pi.general.makeSystemBarTransparent
import com.pi.sidequest.R
import com.pi.sidequest.core.analytics.ScreenAnalytic
import com.pi.sidequest.ui.AbstractBaseActivity
import com.pi.sidequest.ui.main.MainActivity
import com.pi.sidequest.ui.terms.TermsOfUseActivity

import kotlinx.android.synthetic.main.activity_launch.*
import kotlinx.coroutines.launch

class LaunchActivity : AbstractBaseActivity() {

    companion object {
        private const val REQUEST_CODE_LOGIN = 1
        private const val REQUEST_CODE_TERMS_AND_CONDITIONS = 2
    }

    override fun getCoordinator(): CoordinatorLayout?
        = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)
        makeSystemBarTransparent()

        setupClickListeners()

        // A logged-in user skips the Let's Go tap and is routed at once, which still leads to the
        // terms screen if terms are not accepted.
        if (userManager.isLoggedIn()) {
            proceed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_LOGIN -> {
                // A login that returns anything but RESULT_OK clears the user state and closes
                // this screen instead of retrying.
                if (resultCode != Activity.RESULT_OK) {
                    resetLogin(true)
                } else {
                    launch {
                        proceed()
                    }
                }
            }
            REQUEST_CODE_TERMS_AND_CONDITIONS -> {
                if (resultCode != Activity.RESULT_OK) {
                    resetLogin()
                } else {
                    launch {
                        proceed()
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun setupClickListeners() {
        bLetsGo.setOnClickListener { proceed() }
    }

    /**
     * Terms are checked before login, so a logged-in user who has not accepted terms sees the
     * terms screen first.
     */
    private fun proceed() {
        when {
            !userManager.hasAcceptedTermsOfUse -> navigateToTermsAndConditions()
            !userManager.isLoggedIn() -> navigateToLogin()
            else -> navigateToMain()
        }
    }

    private fun navigateToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing drops this screen from the back stack, so Back from the main screen does not
        // return here.
        finish()
    }

    private fun navigateToLogin() {
        startActivityForResult(Intent(this, LoginActivity::class.java), REQUEST_CODE_LOGIN)
    }

    private fun navigateToTermsAndConditions() {
        val intent = Intent(this, TermsOfUseActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_TERMS_AND_CONDITIONS)
    }

    /**
     * With exit true the screen finishes after the reset; otherwise proceed routes again from the
     * reset user state.
     */
    private fun resetLogin(exit: Boolean = false) {
        userManager.reset()

        if (!exit) {
            proceed()
        } else {
            finish()
        }
    }

    override fun getScreenNameForAnalytics(): ScreenAnalytic? {
        return ScreenAnalytic.LAUNCH
    }
}
