/*
 * Persists the signed-in user's identity, tokens and app-level flags as individual keys in the
 * default SharedPreferences via RxSharedPreferences. Each property reads or writes its own
 * Preference directly, with no caching. Reset clears the account keys but leaves the launch, terms
 * and notification settings in place.
 */
package com.pi.sidequest.core.persistance.impl

import android.content.Context
import androidx.preference.PreferenceManager
import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.pi.sidequest.core.persistance.UserManager

internal class UserManagerImpl(context: Context) : UserManager {

    private val mUserId: Preference<String>
    private val mUserToken: Preference<String>
    private val mDeviceToken: Preference<String>
    private val mFirstLaunchTimestamp: Preference<Long>
    private val mHasAcceptedTermsOfUse: Preference<Boolean>
    private val mEmail: Preference<String>
    private val mNotificationsActive: Preference<Boolean>

    init {
        with(RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(context))) {
            mUserId = getString("PREFERENCE_USER_ID", "")
            // The empty default is what isLoggedIn treats as logged out.
            mUserToken = getString("PREFERENCE_USER_TOKEN", "")
            mDeviceToken = getString("PREFERENCE_DEVICE_TOKEN", "")
            // -1 is returned while no first launch timestamp has been stored.
            mFirstLaunchTimestamp = getLong("PREFERENCE_FIRST_LAUNCH", -1)
            mHasAcceptedTermsOfUse = getBoolean("PREFERENCE_HAS_ACCEPTED_TERMS", false)
            mEmail = getString("PREFERENCE_EMAIL", "")
            // Notifications count as active until false is stored, since the default is true.
            mNotificationsActive = getBoolean("PREFERENCE_NOTIFICATIONS_ACTIVE", true)
        }
    }

    /**
     * Only the id, both tokens and the email are removed; after this, isLoggedIn is false because
     * the token reads back as the empty default.
     */
    override fun reset() {
        mUserId.delete()
        mUserToken.delete()
        mDeviceToken.delete()
        mEmail.delete()
    }

    override var userId: String
        get() = mUserId.get()
        set(userId) {
            mUserId.set(userId)
        }

    override var userToken: String
        get() = mUserToken.get()
        set(userToken) {
            mUserToken.set(userToken)
        }

    override var deviceToken: String
        get() = mDeviceToken.get()
        set(deviceToken) {
            mDeviceToken.set(deviceToken)
        }

    override var firstLaunchTimestamp: Long
        get() = mFirstLaunchTimestamp.get()
        set(timestamp) {
            mFirstLaunchTimestamp.set(timestamp)
        }

    override var hasAcceptedTermsOfUse: Boolean
        get() = mHasAcceptedTermsOfUse.get()
        set(isAccepted) {
            mHasAcceptedTermsOfUse.set(isAccepted)
        }

    override var email: String
        get() = mEmail.get()
        set(email) {
            mEmail.set(email)
        }

    override var notificationsActive: Boolean
        get() = mNotificationsActive.get()
        set(isActive) {
            mNotificationsActive.set(isActive)
        }
}
