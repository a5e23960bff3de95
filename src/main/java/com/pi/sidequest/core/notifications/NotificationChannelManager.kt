/*
 * Registers the app's general and quest notification channels, then builds and posts notifications
 * on them. Registration happens in the constructor, so init only has to create and discard an
 * instance. Callers build with getNotificationBuilder, add an intent, then post with notify. The
 * shared id generator in the companion hands out notification ids for the whole process.
 */
package com.pi.sidequest.core.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.pi.sidequest.R

class NotificationChannelManager(ctx: Context) : ContextWrapper(ctx) {

    companion object {
        /**
         * The push receiver compares the message's "sender" value with CHANNEL_QUEST, so changing
         * this string changes which pushes go to the quest channel.
         */
        const val CHANNEL_DEFAULT = "general"
        const val CHANNEL_QUEST = "quest"
        val notificationIdGenerator = NotificationIdGenerator()

        fun init(ctx: Context) {
            NotificationChannelManager(ctx)
        }
    }

    class NotificationIdGenerator {
        private var id = 0

        /**
         * Returns the current value and then increments it, so calls yield 0, 1, 2 and so on. The
         * count restarts at 0 in a new process.
         */
        fun newId(): Int {
            return id++
        }
    }

    /**
     * Lazy, so the system service is looked up on first use, which is inside init on Android O and
     * newer.
     */
    private val manager by lazy {
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    init {
        // Channels exist only from API 26 (O). On older versions NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelDefault = NotificationChannel(
                CHANNEL_DEFAULT,
                getString(R.string.channel_default),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channelDefault.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            val channelQuest = NotificationChannel(
                CHANNEL_QUEST,
                getString(R.string.channel_quests),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channelQuest.description = getString(R.string.channel_quests_description)
            channelQuest.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            manager.createNotificationChannels(arrayListOf(
                channelDefault,
                channelQuest
            ))
        }
    }

    /**
     * By default the title is the app name and the channel is the general one. BigTextStyle
     * repeats the title and message so long text can expand, and auto-cancel dismisses the
     * notification on tap. The builder is returned so the caller can attach a content intent.
     */
    fun getNotificationBuilder(message: String, title: String = getString(R.string.app_name), channelId: String = CHANNEL_DEFAULT) =
        NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notif)
            .setContentTitle(title)
            .setContentText(message)
            .setTicker(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message).setBigContentTitle(title))
            .setAutoCancel(true)
            .setColor(ContextCompat.getColor(this,R.color.sidequestBlue))

    /**
     * Builds the notification when it is posted. Posting with an id that is already shown replaces
     * that notification.
     */
    fun notify(id: Int, notification: NotificationCompat.Builder) = manager.notify(id, notification.build())

}
