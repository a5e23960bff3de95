/*
 * Declares the quest, prize, account and geofence operations the app relies on, with every
 * network-facing call written as a suspend function. Quest state is exposed both as a concurrent
 * id-to-quest map and as several quest lists. Token geofences and notification geofences are held
 * in two separate id-keyed maps, and callers prune them through the remove and update methods.
 * GeofenceBroadcastReceiver reads these maps, calls enterTokenGeofence or exitTokenGeofence on
 * transitions, and rewrites previouslyNotifiedQuests.
 */
package com.pi.sidequest.core.repositories

import android.location.Location
import com.pi.sidequest.core.enumerations.QuestType
import com.pi.sidequest.core.models.Prize
import com.pi.sidequest.core.models.PrizeProgress
import com.pi.sidequest.core.models.Quest
import com.pi.sidequest.core.models.QuestGeofence
import com.pi.sidequest.core.models.Question
import com.pi.sidequest.core.models.TokenGeofence
import com.pi.sidequest.core.models.WonPrize
import com.pi.sidequest.core.network.responses.BaseResponse
import com.pi.sidequest.core.network.responses.UserResponse
import org.joda.time.DateTime
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap

interface SidequestRepository {
    suspend fun login(email: String, password: String): UserResponse
    suspend fun registerFirebase(firebaseToken: String): UserResponse
    suspend fun registerEmail(email: String, password: String): UserResponse
    suspend fun resetPassword(email: String): BaseResponse
    /**
     * deviceType defaults to 2 in both registerDevice and unregisterDevice, so callers that omit
     * it pass the same value to both.
     */
    suspend fun registerDevice(deviceToken: String, deviceType: Int =  2): BaseResponse
    suspend fun unregisterDevice(deviceToken: String, deviceType: Int =  2): BaseResponse

    val quests: ConcurrentHashMap<String, Quest>
    val geofencedQuests: List<Quest>
    val discoverableQuests: List<Quest>

    val joinedQuests: List<Quest>

    fun clear()

    val geofences: Map<String, TokenGeofence>

    fun hasClaimablePrizes(): Boolean
    fun getQuestById(id: String): Quest?
    fun getQuestsOfType(type: QuestType): List<Quest>
    suspend fun getQuestsNear(latitude: Double, longitude: Double, since: DateTime): List<Quest>

    /**
     * Returns the entered quest or null; the receiver compares the quest's type against
     * questsWithExitEvents and, when it matches none, drops the geofence locally.
     */
    suspend fun enterTokenGeofence(tokenId: String): Quest?
    suspend fun exitTokenGeofence(tokenId: String)
    suspend fun answerQuestion(questId: String, questionId: Int, answerId: Int): Boolean

    fun removeGeofenceRef(removedGeofences: String)
    fun removeGeofenceRef(removedGeofences: List<String>)
    fun updateGeofenceRefs(newTokens: List<TokenGeofence>)

    fun removeNotifGeofenceRef(removedGeofences: String)

    fun updateNotifGeofenceRefs(newTokens: List<QuestGeofence>)

    val notificationGeofences: Map<String, QuestGeofence>

    val claimedPrizes: HashSet<String>

    suspend fun redeem(prizeId: String): WonPrize
    suspend fun getPrizeProgress(): List<PrizeProgress>
    suspend fun getWonPrizes(): List<WonPrize>

    suspend fun getQuestions(questId: String): List<Question>
    var activeQuest: Quest?
    var newQuests: List<Quest>?
    var previouslyNotifiedQuests: Set<String>

    val allClaimedPrizes: List<Prize?>
        get

    suspend fun refreshQuests(location: Location): Boolean
    suspend fun joinQuest(questId: String)
    suspend fun denyQuest(questId: String)
    suspend fun leaveQuest(questId: String)
    suspend fun updateQuest(quest: Quest)

    suspend fun claimPrize(prizeId: String)
}
