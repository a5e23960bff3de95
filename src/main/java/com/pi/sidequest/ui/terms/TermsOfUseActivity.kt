/*
 * Shows the bundled terms HTML in a WebView and records acceptance when the action button is
 * tapped. A tap sets the user's accepted flag, returns RESULT_OK to the launching screen and
 * closes; leaving any other way sets no flag and returns the platform's default result.
 */
package com.pi.sidequest.ui.terms

import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.widget.AppCompatButton
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.pi.sidequest.R
import com.pi.sidequest.core.analytics.ScreenAnalytic
import com.pi.sidequest.ui.AbstractBaseActivity

class TermsOfUseActivity : AbstractBaseActivity() {
    override fun getCoordinator() = findViewById<CoordinatorLayout>(R.id.coordinator)
    override fun getScreenNameForAnalytics() = ScreenAnalytic.TERMS_OF_USE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_terms)

        findViewById<WebView>(R.id.wvTerms).loadUrl("file:///android_asset/TermsAndConditions.html")

        reportScreenViewToAnalytics()

        findViewById<AppCompatButton>(R.id.bAction).setOnClickListener {
            // Set before finishing, so the caller can read the acceptance once the result arrives.
            userManager.hasAcceptedTermsOfUse = true
            setResult(android.app.Activity.RESULT_OK)
            finish()
        }
    }
}
