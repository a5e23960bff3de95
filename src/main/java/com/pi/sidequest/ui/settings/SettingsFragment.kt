/*
 * Settings screen inside MainActivity. It shows the user's email and notification preference from
 * userManager, and writes toggle changes back to it. It offers buttons to close, send feedback by
 * email, open the terms of use and log out. Logging out takes one of two paths: with a device
 * token, the device is unregistered through SidequestRepository in a coroutine first, and only
 * then does the activity log out; with a blank token, it logs out at once.
 */
package com.pi.sidequest.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import com.pi.general.IntentUtils
import com.pi.ioc.servicecontainer.ServiceContainer
import com.pi.sidequest.R
import com.pi.sidequest.core.analytics.ScreenAnalytic
import com.pi.sidequest.core.repositories.SidequestRepository
import com.pi.sidequest.ui.AbstractBaseFragment
import com.pi.sidequest.ui.main.MainActivity
import com.pi.sidequest.ui.terms.TermsOfUseActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class SettingsFragment: AbstractBaseFragment<MainActivity>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // get the user email
        requireView().findViewById<AppCompatTextView>(R.id.tvUserInfo).apply {
            text = userManager.email
        }

        // get the current status of Notifications
        requireView().findViewById<SwitchCompat>(R.id.sPushNotifications).apply {
            // The saved value is applied before the change listener is attached further down, so
            // this initial assignment does not trigger a write back to userManager.
            isChecked = userManager.notificationsActive
        }

        // go back by closing this screen
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            // Popping the back stack removes this fragment and returns to the previous screen; if
            // the activity is gone, nothing happens.
            parentActivity?.supportFragmentManager?.popBackStack()
        }

        // open the feedback e-mail prompt
        requireView().findViewById<AppCompatButton>(R.id.bFeedback).setOnClickListener {
            parentActivity?.let {  activity ->
                val subject = getString(R.string.settings_feedback_subject)
                IntentUtils.showEmailPrompt(activity, FEEDBACK_EMAIL, subject)
            }
        }


        // read the Terms and Conditions
        requireView().findViewById<AppCompatButton>(R.id.bTerms).setOnClickListener {
            openTermsOfUsePage()
        }

        // Log out, unregistering the device first when it has a token
        requireView().findViewById<AppCompatButton>(R.id.bLogout).setOnClickListener {
            // A blank or whitespace-only token means there is no registration to undo, so the
            // network call is skipped.
            if(userManager.deviceToken.isNotBlank()) {
                logUserOutFully()
            }else{
                parentActivity?.logout()
            }
        }

        // save changes to the push notifications setting
        requireView().findViewById<SwitchCompat>(R.id.sPushNotifications).apply {
            // Each toggle is stored immediately; there is no separate save step.
            setOnCheckedChangeListener { _, isChecked ->
                userManager.notificationsActive = isChecked
            }
        }

    }

    private fun openTermsOfUsePage() {
        val i = Intent(parentActivity, TermsOfUseActivity::class.java)
        startActivity(i)
    }

    /**
     * Runs in a coroutine launched from this fragment and returns its Job, which the logout button
     * discards.
     */
    private fun logUserOutFully(): Job = launch {
        val repository = ServiceContainer.get(SidequestRepository::class.java)

        try {
            // Logout runs only after unregisterDevice returns normally. If it throws, the error is
            // logged and the user stays signed in with no message shown.
            repository.unregisterDevice(userManager.deviceToken)
            parentActivity?.logout()
        }catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun getScreenNameForAnalytics(): ScreenAnalytic = ScreenAnalytic.SETTINGS

    /**
     * Returns an empty title for this screen.
     */
    override fun getFragmentTitle(): String = ""

    companion object {
        /**
         * Recipient address used by the feedback email prompt.
         */
        const val FEEDBACK_EMAIL = "feedback@mail.example"
    }
}
