/*
 * Receives geofence transition broadcasts and, for a logged-in user, treats a dwell as an entry
 * and an exit as an exit for every triggering geofence id. Each id gets its own coroutine on the
 * IO dispatcher. That coroutine calls SidequestRepository, reports an analytic, may post a quest
 * notification, and then broadcasts the refresh action so other components reload. On entry, the
 * repository's notification geofences are checked first: a match closes that fence, records it as
 * notified and shows a proximity notice without calling the API. Otherwise the API is called, and
 * a fence whose quest type has no exit event is removed from both the system geofencing client and
 * the repository.
 */
package com.pi.sidequest.core.services

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.location.LocationServices
import com.pi.ioc.servicecontainer.ServiceContainer
import com.pi.sidequest.core.analytics.ActionAnalytic
import com.pi.sidequest.core.analytics.AnalyticsManager
import com.pi.sidequest.core.enumerations.questsWithExitEvents
import com.pi.sidequest.core.models.QuestGeofence
import com.pi.sidequest.core.models.TokenGeofence
import com.pi.sidequest.core.notifications.NotificationChannelManager
import com.pi.sidequest.core.persistance.UserManager
import com.pi.sidequest.core.repositories.SidequestRepository
import com.pi.sidequest.R
import com.pi.sidequest.ui.launch.LoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.concurrent.CancellationException

/**
 * As geofence events occur (on dwell, on exit), this receives the events, and relays the dwell/exit status to the api client on a background thread, and updates geofence status
 */
class GeofenceBroadcastReceiver : BroadcastReceiver() {

    /**
     * Both are resolved lazily from ServiceContainer on first use, so the container must be
     * populated before the first broadcast arrives.
     */
    private val userManager : UserManager by lazy { ServiceContainer.get(UserManager::class.java) }
    private val repository : SidequestRepository by lazy { ServiceContainer.get(SidequestRepository::class.java) }

    override fun onReceive(context: Context, intent: Intent?) {

        if (userManager.isLoggedIn()) {

            // When no event can be read, nothing happens; an event that carries an error is only
            // logged through getErrorString.
            val geofencingEvent = GeofencingEvent.fromIntent(intent)

            if (geofencingEvent != null) {
                if (!geofencingEvent.hasError()) {
                    // Only DWELL and EXIT are acted on; any other transition, such as ENTER, falls
                    // through both branches and does nothing.
                    if (geofencingEvent.geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                        handleGeofenceEntry(context, geofencingEvent.triggeringGeofences)
                    } else if (geofencingEvent.geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                        handleGeofenceExit(context, geofencingEvent.triggeringGeofences)
                    }
                } else {
                    Timber.e(getErrorString(geofencingEvent.errorCode))
                }
            }
        }
    }

    private fun handleGeofenceEntry(context: Context, geofences: List<Geofence>) {
        // Each requestId is used directly as the key into the repository's notificationGeofences
        // and geofences maps.
        geofences.map { it.requestId }.forEach { idString ->
            enterTokenGeofence(context, idString)
        }
    }

    private fun handleGeofenceExit(context: Context, geofences: List<Geofence>) {
        geofences.map { it.requestId }.forEach { idString ->
            exitTokenGeofence(context, idString)
        }
    }

    private fun enterTokenGeofence(context: Context, id: String): Job {
        // A fresh scope per id lets each fence's work run independently after onReceive returns;
        // the callers ignore the returned Job.
        return  CoroutineScope(Dispatchers.IO).launch {
            val notifFences = repository.notificationGeofences
            // Notification fences take precedence: when the id is one, the API is not called and
            // the early return also skips the refresh broadcast.
            if (notifFences.containsKey(id)) {
                //Close notif fence
                val prevRef = notifFences.getValue(id)
                // The lock keeps the coroutines of concurrent fences from overwriting each other's
                // updates.
                synchronized(repository) {
                    repository.removeNotifGeofenceRef(id)
                    val newNotifs = repository.previouslyNotifiedQuests.toMutableSet()
                    newNotifs.add(prevRef.id)
                    repository.previouslyNotifiedQuests = newNotifs
                }
                showNotification(context, prevRef, context.getString(R.string.notif_close_to_quest, prevRef.title))
                return@launch
            }
            // An id already recorded as notified stops here, so neither the API call nor the
            // refresh broadcast happens for it.
            if (repository.previouslyNotifiedQuests.contains(id)) {
                return@launch
            }
            //Entering regular quest
            try {
                val response = repository.enterTokenGeofence(id)

                AnalyticsManager.instance?.reportAction(ActionAnalytic.FIND_TOKEN)

                // The fence is kept only when the quest's type matches an entry of
                // questsWithExitEvents, because an exit transition is then still expected for it.
                if (questsWithExitEvents.none { (it) == response?.type?.type}) {
                    //Quest has no exit event, so the registered geofence is no longer needed
                    LocationServices.getGeofencingClient(context)
                            .removeGeofences(listOf(id))
                    // The geofence is read before removeGeofenceRef so that its quest title is
                    // still available for the notification.
                    val geofence = repository.geofences[id]
                    repository.removeGeofenceRef(id)
                    if (geofence != null)
                        showNotification(context, geofence, context.getString(R.string.notif_token_discovered_token, geofence.title))
                }

            } catch (e: Exception) {
                Timber.e(e)
            }
            // The refresh is sent both after success and after a caught failure, so listeners
            // reload either way.
            context.sendBroadcast(Intent(context.getString(R.string.action_refresh)))
        }
    }

    private fun exitTokenGeofence(context: Context, id: String): Job {
        return  CoroutineScope(Dispatchers.IO).launch {

            try {
                repository.exitTokenGeofence(id)

                AnalyticsManager.instance?.reportAction(ActionAnalytic.FIND_TOKEN)

                // Unlike on entry, the refresh is broadcast only when the exit call succeeds.
                context.sendBroadcast(Intent(context.getString(R.string.action_refresh)))
            } catch (e: CancellationException) {
                //Cancellation is ignored
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    private fun showNotification(context: Context, geofence: TokenGeofence, message: String) {
        showNotification(context, geofence.questTitle, message)
    }

    private fun showNotification(context: Context, geofence: QuestGeofence, message: String) {
        showNotification(context, geofence.title, message)
    }

    private fun showNotification(context: Context, title: String, message: String) {
        // Nothing is shown when the user has turned notifications off; the fence bookkeeping has
        // already been done by then.
        if (userManager.notificationsActive) {

            // A new id for each notification keeps both the notification and its PendingIntent
            // request code distinct, so FLAG_UPDATE_CURRENT does not overwrite an earlier notice's
            // intent.
            val id = NotificationChannelManager.notificationIdGenerator.newId()

            val notificationIntent = Intent(context, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val pendingNotificationIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            val notificationHelper = NotificationChannelManager(context)

            val nb = notificationHelper.getNotificationBuilder(message, title, NotificationChannelManager.CHANNEL_QUEST)
                    .setContentIntent(pendingNotificationIntent)

            notificationHelper.notify(id, nb)
        }
    }


    private fun getErrorString(errorCode: Int): String {
        when (errorCode) {
            GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE -> return "Geofence not available"
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES -> return "Too many geofences"
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS -> return "Too many pending intents"
            else -> return "Unknown geofence error"
        }
    }
}
