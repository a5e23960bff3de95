/*
 * Persists quest state in the app's default SharedPreferences through RxSharedPreferences, with
 * one typed Preference per key created once in init. Map values pass through converters to and
 * from a string, and sets are stored as string sets. Properties read and write their preference
 * directly. The update and remove methods read the whole stored map, build a new map and write it
 * back. Reset deletes every key, so later reads return the defaults.
 */
package com.pi.sidequest.core.persistance.impl

import android.content.Context
import androidx.preference.PreferenceManager
import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.google.gson.reflect.TypeToken
import com.pi.sidequest.core.models.QuestGeofence
import com.pi.sidequest.core.models.TokenGeofence
import com.pi.sidequest.core.network.NetworkInstance
import com.pi.sidequest.core.persistance.SidequestPreferences
import org.joda.time.DateTime

internal class SidequestPreferencesImpl(context: Context) : SidequestPreferences {

    private val mActiveQuestId: Preference<String>
    private val mGeofences: Preference<Map<String, TokenGeofence>>
    private val mNotificationGeofences: Preference<Map<String, QuestGeofence>>
    private val mPreviouslyNotifiedQuests: Preference<Set<String>>
    private val mDeniedQuestIds: Preference<Set<String>>
    private val mClaimedPrizeIds: Preference<Set<String>>

    private val mLastRetrievedQuestsDate: Preference<Long>
    private val mRechargeTokenIds: Preference<Map<String, Long>>

    /**
     * Converts the recharge token map to and from JSON with the shared Gson instance; the
     * TypeToken keeps the Long value type when parsing.
     */
    class RechargeTokenPreferenceAdapter: Preference.Converter<Map<String, Long>> {

        override fun deserialize(jsonString: String): Map<String, Long> {
            return NetworkInstance.GSON.fromJson(
                jsonString,
                object : TypeToken<Map<String, Long>>() {}.type
            )
        }

        override fun serialize(rechargeTokens: Map<String, Long>): String {
            return NetworkInstance.GSON.toJson(
                rechargeTokens,
                object : TypeToken<Map<String, Long>>() {}.type
            )
        }
    }

    init {
        // UserManagerImpl opens the same default preferences file, so keys here must not collide
        // with its keys.
        with(RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(context))) {
            mActiveQuestId = getString("ACTIVE_QUEST")

            mGeofences = getObject(
                "ACTIVE_GEOFENCES", mapOf(), TokenGeofence.GeofencePreferenceAdapter()
            )

            mNotificationGeofences = getObject(
                "NOTIF_GEOFENCES", mapOf(), QuestGeofence.GeofencePreferenceAdapter()
            )

            mPreviouslyNotifiedQuests = getStringSet("PREV_NOTIF_QUESTS", emptySet())
            mDeniedQuestIds = getStringSet("DENIED_QUESTS", emptySet())
            mClaimedPrizeIds = getStringSet("CLAIMED_PRIZES", emptySet())

            // A default of 0 means the first getAndUpdateLastRetrievedQuestsDate call returns the
            // epoch instant.
            mLastRetrievedQuestsDate = getLong("PREFERENCE_LAST_RETRIEVED_QUESTS", 0)

            mRechargeTokenIds = getObject(
                "RECHARGE_TOKENS", mapOf(), RechargeTokenPreferenceAdapter()
            )
        }
    }

    /**
     * Entries are keyed by geoId and replace any stored entry with the same key; for example,
     * stored {a: A1} plus [A2, B] gives {a: A2, b: B}. When newTokens holds duplicates, the last
     * one wins.
     */
    override fun updateGeofenceRefs(newTokens: List<TokenGeofence>) {
        mGeofences.set(mGeofences.get().plus(newTokens.associateBy { it.geoId }))
    }


    /**
     * Removes every listed key; ids not in the map are ignored, and an empty list writes back the
     * same map.
     */
    override fun removeGeofenceRef(removedGeofences: List<String>) {
        mGeofences.set(mGeofences.get().minus(removedGeofences))
    }

    override fun removeGeofenceRef(removedGeofences: String) {
        mGeofences.set(mGeofences.get().minus(removedGeofences))
    }

    /**
     * Same merge as updateGeofenceRefs, applied to the separate notification geofence map.
     */
    override fun updateNotifGeofenceRefs(newTokens: List<QuestGeofence>) {
        mNotificationGeofences.set(mNotificationGeofences.get().plus(newTokens.associateBy { it.geoId }))
    }

    override fun removeNotifGeofenceRef(removedGeofences: String) {
        mNotificationGeofences.set(mNotificationGeofences.get().minus(removedGeofences))
    }

    override var activeQuestId: String
        get() = mActiveQuestId.get()
        set(id) {
            mActiveQuestId.set(id)
        }

    override var geofences: Map<String, TokenGeofence>
        get() = mGeofences.get()
        set(geofences) {
            mGeofences.set(geofences)
        }

    override var notificationGeofences: Map<String, QuestGeofence>
        get() = mNotificationGeofences.get()
        set(geofences) {
            mNotificationGeofences.set(geofences)
        }

    override var previouslyNotifiedQuests: Set<String>
        get() = mPreviouslyNotifiedQuests.get()
        set(quests) {
            mPreviouslyNotifiedQuests.set(quests)
        }

    override var deniedQuestIds: Set<String>
        get() = mDeniedQuestIds.get()
        set(questIds) {
            mDeniedQuestIds.set(questIds)
        }

    override var claimedPrizeIds: Set<String>
        get() = mClaimedPrizeIds.get()
        set(prizeIds) {
            mClaimedPrizeIds.set(prizeIds)
        }

    override var lastRetrievedQuestsDate: Long
        get() = mLastRetrievedQuestsDate.get()
        set(date) {
            mLastRetrievedQuestsDate.set(date)
        }

    /**
     * Deleting removes each key, so the next get returns the default given in init, for example 0
     * for the last retrieval date.
     */
    override fun reset() {
        mActiveQuestId.delete()
        mGeofences.delete()
        mNotificationGeofences.delete()
        mPreviouslyNotifiedQuests.delete()
        mDeniedQuestIds.delete()
        mClaimedPrizeIds.delete()
        mLastRetrievedQuestsDate.delete()
        mRechargeTokenIds.delete()
    }

    // Returns the previously stored date and stores the current time in its place
    override fun getAndUpdateLastRetrievedQuestsDate(): DateTime {
        // The DateTime is built from the old value before the block writes the current time, so
        // the returned date never reflects this call.
        return DateTime(mLastRetrievedQuestsDate.get()).also {
            mLastRetrievedQuestsDate.set(DateTime.now().millis)
        }
    }
}
