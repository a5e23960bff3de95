/*
 * Checks two repository rules after logging in against the server. The first is how activeQuest is
 * chosen from joined quests. The second is how newQuests, denied quests and discoverableQuests
 * relate. Each test runs in runBlocking, so the suspend repository calls run in order on the test
 * thread.
 */
package com.pi.sidequest.rules

import com.pi.sidequest.ServerTest
import com.pi.sidequest.background.fix
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RepositoryRulesTest : ServerTest() {
    /**
     * These are the seven quest ids the refresh loads, sorted for comparison.
     */
    private val near = listOf("101", "102", "103", "104", "105", "106", "107")

    @Test
    fun activeQuestFollowsJoinedQuests() = runBlocking {
        logIn()
        repository.refreshQuests(fix())
        assertNull(repository.activeQuest)
        repository.joinQuest("104")
        // Joining a quest while none is active makes the joined quest active.
        assertEquals("104", repository.activeQuest?.id)
        repository.joinQuest("106")
        // with no quest stored, the first joined one is picked and kept
        repository.activeQuest = null
        // The test does not fix which of the two quests is picked, so the other id is derived from
        // it.
        val picked = repository.activeQuest!!.id
        val other = if (picked == "104") "106" else "104"
        // The stored quest stays active even after it is unjoined, as long as some other quest is
        // still joined.
        repository.updateQuest(repository.getQuestById(picked)!!.copy(isJoined = false))
        assertEquals(picked, repository.activeQuest?.id)
        // a stored quest with none joined is cleared
        repository.updateQuest(repository.getQuestById(other)!!.copy(isJoined = false))
        assertNull(repository.activeQuest)
        repository.updateQuest(repository.getQuestById("105")!!.copy(isJoined = true))
        // Joining a quest while none is stored makes it the active quest.
        assertEquals("105", repository.activeQuest?.id)
    }

    @Test
    fun newQuestsAreHandedOutOnceAndDeniedOrNotifiedOnesAreNotOffered() = runBlocking {
        logIn()
        assertTrue(repository.refreshQuests(fix()))
        // The first read returns every new quest, and a second read returns an empty list rather
        // than null.
        assertEquals(near, repository.newQuests!!.map { it.id }.sorted())
        assertEquals(emptyList<Any>(), repository.newQuests)

        repository.denyQuest("102")
        // After a denial, newQuests again holds the other quests but not the denied one.
        assertEquals(near - "102", repository.newQuests!!.map { it.id }.sorted())
        repository.refreshQuests(fix())
        // A denied quest stays out of later refreshes.
        assertNull(repository.getQuestById("102"))

        repository.joinQuest("103")
        repository.previouslyNotifiedQuests = setOf("101")
        val offered = repository.discoverableQuests.map { it.id }
        // discoverableQuests leaves out joined quests and previously notified quests.
        assertTrue("105" in offered && "101" !in offered && "103" !in offered)
    }
}
