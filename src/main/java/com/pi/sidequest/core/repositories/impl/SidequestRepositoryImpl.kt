/*
 * Keeps the quests near the user in an in-memory map keyed by quest id, and builds the joined,
 * discoverable, geofenced and prize views from it each time they are read. Persistent state lives
 * in SidequestPreferences, which this class reads and writes directly: the active quest id,
 * claimed and denied ids, notified quests and geofence refs. Server calls run on Dispatchers.IO
 * and pass responses through the mappers. Quests that come back are put into the map, mostly
 * through updateQuest, which also republishes the whole map through newQuests. The derived views
 * stay empty until refreshQuests or a quest-returning call has filled the map.
 */
package com.pi.sidequest.core.repositories.impl

import android.location.Location

import com.pi.sidequest.core.enumerations.QuestType
import com.pi.sidequest.core.models.PrizeProgress
import com.pi.sidequest.core.models.Quest
import com.pi.sidequest.core.models.QuestGeofence
import com.pi.sidequest.core.models.Question
import com.pi.sidequest.core.models.TokenGeofence
import com.pi.sidequest.core.models.WonPrize
import com.pi.sidequest.core.network.SideQuestApi
import com.pi.sidequest.core.network.request.GeofenceEventRequest
import com.pi.sidequest.core.network.request.GetQuestsRequest
import com.pi.sidequest.core.network.request.LoginRequest
import com.pi.sidequest.core.network.request.QuestRequest
import com.pi.sidequest.core.network.request.RegisterDeviceRequest
import com.pi.sidequest.core.network.request.RegisterFirebaseRequest
import com.pi.sidequest.core.network.responses.BaseResponse
import com.pi.sidequest.core.network.responses.UserResponse
import com.pi.sidequest.core.persistance.SidequestPreferences
import com.pi.sidequest.core.repositories.SidequestRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.joda.time.DateTime

class SidequestRepositoryImpl(
    private val api: SideQuestApi,
    private val sidequestPrefs: SidequestPreferences
) : SidequestRepository {
    // Reading the new quests hands them out once and resets the list
    override var newQuests: List<Quest>? = listOf<Quest>()
        get() {
            // For example, after refreshQuests loads 5 quests, the first read returns those 5 and
            // the next read returns an empty list. This holds until updateQuest, refreshQuests or
            // denyQuest assigns a new list.
            val newQuests = field
            field = listOf()
            return newQuests
        }
    /**
     * refreshQuests replaces this whole map instead of merging into it, so changes made by
     * geofence events before a refresh are discarded.
     */
    override var quests = java.util.concurrent.ConcurrentHashMap<String, Quest>(emptyMap())
    override val joinedQuests: List<Quest> get() = quests.values.filter { it.isJoined && !it.isOver }
    override val discoverableQuests: List<Quest>
        get() = quests.values.filter {
            // Quests that were already notified are hidden by id, even if they are still open and
            // not joined.
            !it.isJoined && !it.isOver && !previouslyNotifiedQuests.contains(it.id)
        }
    override val geofencedQuests: List<Quest> get() = joinedQuests.filter { it.isAutomatedCollection }
    /**
     * A new HashSet is built from preferences on every access, including once per element inside
     * the filters that use it.
     */
    override val claimedPrizes: HashSet<String> get() = sidequestPrefs.claimedPrizeIds.toHashSet()
    override var activeQuest: Quest?
        get() {
            var quest: Quest? = null

            // A blank stored id with joined quests picks the first joined quest and persists it.
            // With joined quests [A, B] this returns A and stores A.id.
            if (sidequestPrefs.activeQuestId.isBlank() && joinedQuests.isNotEmpty()) {
                quest = joinedQuests.firstOrNull()
                sidequestPrefs.activeQuestId = quest?.id ?: ""
            } else if (sidequestPrefs.activeQuestId.isNotBlank() && joinedQuests.isEmpty()) {
                sidequestPrefs.activeQuestId = ""
            } else {
                // Otherwise the stored id is looked up in quests. This lookup does not check that
                // the quest is still joined or not over.
                quest = quests[sidequestPrefs.activeQuestId]
            }

            return quest
        }
        set(value) {
            // Setting null stores a blank id, so the next read falls back to the first joined
            // quest.
            sidequestPrefs.activeQuestId = value?.id ?: ""
        }
    override val geofences: Map<String, com.pi.sidequest.core.models.TokenGeofence>
        get() = sidequestPrefs.geofences
    override val notificationGeofences: Map<String, com.pi.sidequest.core.models.QuestGeofence>
        get() = sidequestPrefs.notificationGeofences
    override var previouslyNotifiedQuests: Set<String>
        get() = sidequestPrefs.previouslyNotifiedQuests
        set(newIdSet) {
            sidequestPrefs.previouslyNotifiedQuests = newIdSet
        }

    /**
     * True until the first refreshQuests call on this instance.
     */
    private var isInitialState: Boolean = true

    override suspend fun updateQuest(quest: Quest) {
        // The remove followed by the put replaces any stored quest with the same id.
        quests.remove(quest.id)
        quests[quest.id] = quest
        // Every quest in the map is republished, not only the updated one.
        newQuests = java.util.Collections.list(quests.elements())
    }

    override suspend fun refreshQuests(location: Location): Boolean {
        // The date from getAndUpdateLastRetrievedQuestsDate is passed as the since filter.
        // associateBy keeps the last quest when ids repeat.
        this.quests =
            java.util.concurrent.ConcurrentHashMap(
                (
                    getQuestsNear(
                        location.latitude, location.longitude,
                        sidequestPrefs.getAndUpdateLastRetrievedQuestsDate()
                    )
                ).associateBy { it.id }
            )
        this.newQuests = quests.values.toList()

        // Returns true only for the first refresh after construction, and false for every later
        // call.
        val wasInitialState = isInitialState
        if (isInitialState) isInitialState = false
        return wasInitialState
    }

    override suspend fun claimPrize(prizeId: String) {
        withContext(Dispatchers.IO) {
            // The stored set is copied, extended and written back. Adding an id that is already
            // claimed leaves it unchanged.
            sidequestPrefs.claimedPrizeIds = sidequestPrefs.claimedPrizeIds.toMutableSet().apply {
                add(prizeId)
            }
        }
    }

    /**
     * Collects prizes from joined quests and keeps the first copy of each prize id. Only prizes
     * whose id is in the persisted claimed set are returned.
     */
    override val allClaimedPrizes get() = joinedQuests.flatMap { it.prizes }
        .distinctBy { it.id }.filter { claimedPrizes.contains(it.id) }

    override fun hasClaimablePrizes(): Boolean {
        // Prizes shared between quests are counted once by id. The result is true if any
        // claimable, unredeemed prize has not expired.
        val claimablePrizes = joinedQuests.flatMap { it.prizes }
            .distinctBy { it.id }.filter {
                it.claimable && it.isUnredeemed
            }
        return claimablePrizes.any { !it.expired }
    }

    override suspend fun registerFirebase(firebaseToken: String): UserResponse {
        return withContext(Dispatchers.IO) {
            api.registerFirebase(RegisterFirebaseRequest(firebaseToken))
        }
    }

    override suspend fun registerEmail(email: String, password: String): UserResponse {
        return withContext(Dispatchers.IO) {
            api.registerEmail(LoginRequest(email, password))
        }
    }

    override suspend fun login(email: String, password: String): UserResponse {
        return withContext(Dispatchers.IO) {
            api.login(LoginRequest(email, password))
        }
    }

    override suspend fun resetPassword(email: String): BaseResponse {
        return withContext(Dispatchers.IO) {
            api.resetPassword(email)
        }
    }

    override suspend fun registerDevice(deviceToken: String, deviceType: Int): BaseResponse {
        return withContext(Dispatchers.IO) {
            api.registerDevice(RegisterDeviceRequest(deviceToken))
        }
    }

    override suspend fun unregisterDevice(deviceToken: String, deviceType: Int): BaseResponse {
        return withContext(Dispatchers.IO) {
            api.unregisterDevice(RegisterDeviceRequest(deviceToken))
        }
    }

    /**
     * The since date is sent in Joda's default ISO string form.
     */
    override suspend fun getQuestsNear(latitude: Double, longitude: Double, since: DateTime): List<Quest> {
        return withContext(Dispatchers.IO) {
            val questsResponse = api.getQuestsNear(GetQuestsRequest(latitude, longitude, since.toString()))
            com.pi.sidequest.core.mappers.QuestMapper().mapEntities(questsResponse.data.quests
                .filter {
                    // Quests the user denied are dropped before mapping, so they never reach the
                    // map.
                    it.id !in sidequestPrefs.deniedQuestIds
                })
        }
    }

    override suspend fun joinQuest(questId: String) {
        return withContext(Dispatchers.IO) {
            val joinQuestResponse = api.joinQuest(QuestRequest(questId))
            // first() throws if the mapper returns an empty list. The joined quest is stored, then
            // made active.
            val quest = com.pi.sidequest.core.mappers.QuestMapper().mapEntities(listOf(joinQuestResponse.data.quest)).first()
            updateQuest(quest)
            activeQuest = quest
        }
    }

    override suspend fun leaveQuest(questId: String) {
        return withContext(Dispatchers.IO) {
            val leaveQuestResponse = api.leaveQuest(QuestRequest(questId))
            val quest = com.pi.sidequest.core.mappers.QuestMapper().mapEntities(listOf(leaveQuestResponse.data.quest)).first()
            updateQuest(quest)
            // After leaving, the active quest moves to the first remaining joined quest. With none
            // left, the stored id is cleared.
            activeQuest = joinedQuests.firstOrNull()
        }
    }

    override suspend fun denyQuest(questId: String) {
        return withContext(Dispatchers.IO) {
            // The denied id is persisted, and newQuests is republished without denied quests. The
            // quests map still holds the denied quest until the next refresh filters it out.
            sidequestPrefs.deniedQuestIds = sidequestPrefs.deniedQuestIds + questId
            newQuests = quests.values.filter { it.id !in sidequestPrefs.deniedQuestIds }
        }
    }

    override suspend fun redeem(prizeId: String): WonPrize {
        return withContext(Dispatchers.IO) {
            val redeemPrizeResponse = api.redeem(QuestRequest(prizeId))
            val quest = com.pi.sidequest.core.mappers.QuestMapper().mapEntity(redeemPrizeResponse.data.quest)
            quest?.let { updateQuest(it) }
            // The !! throws if the mapper returns null or the quest has no prize with this id.
            val prize = quest?.prizes?.firstOrNull { it.id == prizeId }!!
            // prize.id.toInt() throws for a non-numeric id. A missing expiration date becomes the
            // current time, and a missing redemption code becomes an empty string.
            WonPrize(
                prize.id.toInt(),
                prize.name,
                prize.details,
                prize.vendor,
                prize.expirationDate ?: DateTime.now(),
                prize.isRedeemed,
                prize.redemptionCode ?: "",
                prize.qrCode
            )
        }
    }

    override suspend fun enterTokenGeofence(tokenId: String): Quest? {
        return withContext(Dispatchers.IO) {
            val geofenceEventResponse = api.enterTokenGeofence(GeofenceEventRequest(tokenId))
            val quest = com.pi.sidequest.core.mappers.QuestMapper().mapEntity(geofenceEventResponse.data.quest)
            // The returned quest is written straight into the map without republishing newQuests,
            // unlike updateQuest.
            quest?.let { quests[quest.id] = it }
            quest
        }
    }

    override suspend fun exitTokenGeofence(tokenId: String) {
        return withContext(Dispatchers.IO) {
            val geofenceEventResponse = api.exitTokenGeofence(GeofenceEventRequest(tokenId))
            val quest = com.pi.sidequest.core.mappers.QuestMapper().mapEntity(geofenceEventResponse.data.quest)
            // Same map replacement as updateQuest, again without touching newQuests.
            quest?.let {
                quests.remove(quest.id)
                quests[quest.id] = it
            }
        }
    }

    override suspend fun getPrizeProgress(): List<PrizeProgress> {
        return withContext(Dispatchers.IO) {
            val prizesResponse = api.getPrizeProgress()
            val prizeProgress = com.pi.sidequest.core.mappers.PrizeProgressMapper()
                .mapPrizeProgress(prizesResponse.data.prizes)
            // Each progress entry finds its quest by the string form of questId. It then sets
            // isWinner on that quest's matching Prize object in memory. Entries whose quest or
            // prize is not loaded are skipped.
            prizeProgress.forEach {
                val quest = quests[it.questId.toString()]
                val prize = quest?.prizes?.firstOrNull { p -> p.id == it.prizeId }
                prize?.isWinner = it.hasWon
            }
            prizeProgress
        }
    }

    override suspend fun getWonPrizes(): List<WonPrize> {
        return withContext(Dispatchers.IO) {
            val wonPrizesResponse = api.getWonPrizes()
            // Only won prizes that were also claimed locally are returned, matched by the string
            // form of the prize id.
            wonPrizesResponse.data.prizes.filter {
                claimedPrizes.contains(it.id.toString())
            }
        }
    }

    /**
     * Denied ids, notified quests, geofence refs, newQuests and isInitialState are left as they
     * are.
     */
    override fun clear() {
        quests.clear()
        sidequestPrefs.claimedPrizeIds = emptySet()
        sidequestPrefs.activeQuestId = ""
    }

    override suspend fun getQuestions(questId: String): List<Question> {
        return withContext(Dispatchers.IO) {
            val questionResponse = api.getQuestions(questId)
            com.pi.sidequest.core.mappers.QuestionMapper().mapQuestions(questionResponse.data.questions)
        }
    }

    override suspend fun answerQuestion(questId: String, questionId: Int, answerId: Int): Boolean {
        return withContext(Dispatchers.IO) {
            val answerResponse = api.answerQuestion(questId, questionId, answerId)
            answerResponse.data.correct
        }
    }

    override fun getQuestsOfType(type: QuestType): List<Quest> {
        // Matches on the type property of each quest's type, not on the type itself.
        return quests.values.filter { it.type.type == type }
    }

    override fun getQuestById(id: String): Quest? {
        return quests[id]
    }

    /**
     * Geofence edits go straight to preferences, and geofences and notificationGeofences read them
     * back from there.
     */
    override fun removeGeofenceRef(removedGeofences: String) {
        sidequestPrefs.removeGeofenceRef(removedGeofences)
    }

    override fun removeGeofenceRef(removedGeofences: List<String>) {
        sidequestPrefs.removeGeofenceRef(removedGeofences)
    }

    override fun updateGeofenceRefs(newTokens: List<TokenGeofence>) {
        sidequestPrefs.updateGeofenceRefs(newTokens)
    }

    override fun removeNotifGeofenceRef(removedGeofences: String) {
        sidequestPrefs.removeNotifGeofenceRef(removedGeofences)
    }

    override fun updateNotifGeofenceRefs(newTokens: List<QuestGeofence>) {
        sidequestPrefs.updateNotifGeofenceRefs(newTokens)
    }
}
