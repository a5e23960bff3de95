/*
 * Suspending step that only calls updatePushNotificationsDevice, so it must be called from a
 * coroutine.
 */
package com.pi.sidequest.ui.main

import com.pi.sidequest.core.notifications.updatePushNotificationsDevice

internal suspend fun onStartCoroutine() {
    updatePushNotificationsDevice()
}
