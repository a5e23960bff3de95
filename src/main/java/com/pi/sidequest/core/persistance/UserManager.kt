/*
 * Declares the stored account data along with the launch, terms and notification settings.
 */
package com.pi.sidequest.core.persistance

interface UserManager {

    var userId: String
    var userToken: String
    var deviceToken: String
    var firstLaunchTimestamp: Long
    var hasAcceptedTermsOfUse: Boolean
    var email: String
    var notificationsActive: Boolean

    /**
     * Login depends only on whether the user token is non-empty.
     */
    fun isLoggedIn(): Boolean = userToken.isNotEmpty()
    fun reset()
}
