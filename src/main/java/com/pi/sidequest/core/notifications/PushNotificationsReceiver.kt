/*
 * Turns Firebase push messages into local notifications, but only for a logged-in user with
 * notifications switched on. Each message gets a fresh id and is routed by its "sender" field to
 * the quest or general channel. Its "msg" text becomes the body, and a message without text is
 * dropped. A quest push for a location quest that has a sender id opens the main screen with that
 * quest; every other push opens the login screen. The service acts as its own main-thread
 * coroutine scope and cancels that scope in onDestroy.
 */
package com.pi.sidequest.core.notifications

import android.app.PendingIntent
import android.content.Intent

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pi.ioc.servicecontainer.ServiceContainer
import com.pi.sidequest.R
import com.pi.sidequest.core.enumerations.QuestType
import com.pi.sidequest.core.persistance.UserManager
import com.pi.sidequest.ui.launch.LoginActivity
import com.pi.sidequest.ui.main.MainActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class PushNotificationsReceiver : FirebaseMessagingService(),CoroutineScope by MainScope() {
    companion object {
        private const val KEY_MESSAGE = "msg"
        private const val KEY_NAME = "sender_name"
        private const val KEY_ID = "sender_id"
        private const val KEY_TYPE = "sender_type"
        private const val KEY_CHANNEL = "sender"
    }
    /**
     * Assigned in onCreate from the service container. The callbacks below read it, so they rely
     * on onCreate having run first.
     */
    lateinit var userManager:UserManager

    override fun onCreate() {
        super.onCreate()
        userManager = ServiceContainer[UserManager::class.java]
    }

    override fun onDestroy() {
        // Cancels coroutines started by onNewToken so they do not outlive the service.
        cancel()
        super.onDestroy()
    }

    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)
        // A refreshed token is passed on only while someone is logged in. The update runs in a
        // coroutine on this service's main scope.
        if(userManager.isLoggedIn()) {
            launch { updatePushNotificationsDevice() }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The id is taken before the checks below, so dropped messages still use up ids. The same
        // id also serves as the PendingIntent request code.
        val notificationId = NotificationChannelManager.notificationIdGenerator.newId()
        val notificationChannel = getNotificationChannel(remoteMessage)
        val message = remoteMessage.data[KEY_MESSAGE]
        if(!userManager.isLoggedIn()) return
        if(!userManager.notificationsActive) return
        message?.let{
            when(notificationChannel) {
                NotificationChannelManager.CHANNEL_QUEST -> sendQuestNotification(message,notificationChannel,notificationId,remoteMessage)
                else -> sendBasicNotification(message,notificationChannel,notificationId)
            }

        }

    }

    /**
     * Any sender value other than the quest channel id, including a missing one, maps to the
     * general channel.
     */
    private fun getNotificationChannel(remoteMessage: RemoteMessage?): String {
        val channel = remoteMessage?.data?.get(KEY_CHANNEL)
        return when(channel) {
            NotificationChannelManager.CHANNEL_QUEST -> NotificationChannelManager.CHANNEL_QUEST
            else -> NotificationChannelManager.CHANNEL_DEFAULT
        }
    }

    private fun sendBasicNotification(message: String, channel: String, notificationId: Int) {
        // The notification id is used as the request code so each notification's intent stays
        // distinct. FLAG_ONE_SHOT lets the intent fire only once.
        val intent = PendingIntent.getActivity(
            this,
            notificationId,
            Intent(this, LoginActivity::class.java),
            PendingIntent.FLAG_ONE_SHOT
        )
        val manager = NotificationChannelManager(this)
        val title = getString(R.string.app_name)

        val notification = manager
            .getNotificationBuilder(message, title, channel)
            .setContentIntent(intent)

        manager.notify(notificationId, notification)
    }
    private fun sendQuestNotification(message: String, channel: String, notificationId: Int,remoteMessage: RemoteMessage) {

        // Falls back to the app name when the push has no sender_name.
        var title =remoteMessage.data[KEY_NAME]
        if(title==null)
            title =  getString(R.string.app_name)
        val id = remoteMessage.data[KEY_ID]
        val type = remoteMessage.data[KEY_TYPE]
        // Example: sender_id "42", sender_type LOCATION and a logged-in user open MainActivity
        // with 42 as the redeemable quest extra. A blank id or any other type opens LoginActivity
        // instead.
        val redir= if(id.isNullOrBlank() || type != QuestType.LOCATION.name || !userManager.isLoggedIn()) {
            Intent(this, LoginActivity::class.java)
        } else {
            Intent(this, MainActivity::class.java).putExtra(MainActivity.EXTRA_REDEEMABLE_QUEST,id)
        }.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)

        val intent = PendingIntent.getActivity(
            this,
            notificationId,
            redir,
            PendingIntent.FLAG_ONE_SHOT
        )
        val manager = NotificationChannelManager(this)

        val notification = manager
            .getNotificationBuilder(message, title!!, channel)
            .setContentIntent(intent)

        manager.notify(notificationId, notification)
    }
}
