/*
 * Declares the stored quest state: geofences keyed by id, kept separately for tokens and for
 * notifications; sets of notified, denied and claimed ids; the active quest; and the time of the
 * last quest fetch.
 */
package com.pi.sidequest.core.persistance

import com.pi.sidequest.core.models.QuestGeofence
import com.pi.sidequest.core.models.TokenGeofence
import org.joda.time.DateTime

interface SidequestPreferences {

    fun updateGeofenceRefs(newTokens: List<TokenGeofence>)
    fun removeGeofenceRef(removedGeofences: List<String>)
    fun removeGeofenceRef(removedGeofences: String)
    fun updateNotifGeofenceRefs(newTokens: List<QuestGeofence>)
    fun removeNotifGeofenceRef(removedGeofences: String)
    var activeQuestId: String
    var geofences: Map<String, TokenGeofence>
    var notificationGeofences: Map<String, QuestGeofence>
    var previouslyNotifiedQuests: Set<String>
    var deniedQuestIds: Set<String>
    var claimedPrizeIds: Set<String>
    /**
     * Milliseconds since the epoch, as read back by getAndUpdateLastRetrievedQuestsDate.
     */
    var lastRetrievedQuestsDate: Long

    fun getAndUpdateLastRetrievedQuestsDate(): DateTime
    fun reset()
}
