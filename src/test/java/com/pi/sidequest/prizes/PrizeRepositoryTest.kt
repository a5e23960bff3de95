/*
 * Follows a prize from a win on the stub server to a claim on the device, through the repository.
 * The test logs in, caches the quests near the start, joins trivia quest 104 and answers both of
 * its questions. Prize progress fetched afterwards reports the win and marks the cached prize as
 * the winner, which makes it claimable. Claiming records the id locally and moves the prize into
 * the claimed and won lists.
 */
package com.pi.sidequest.prizes

import android.location.Location
import com.pi.sidequest.ServerTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PrizeRepositoryTest : ServerTest() {
    @Test
    fun prizeWonOnServerBecomesClaimableThroughProgressAndIsListedOnceClaimed() = runBlocking<Unit> {
        logIn()
        repository.refreshQuests(Location("gps").apply { latitude = LAT; longitude = LON })
        repository.joinQuest("104")
        // answering the trivia correctly wins its prize on the server; the cached quest is not reloaded
        repository.answerQuestion("104", 1, 12)
        repository.answerQuestion("104", 2, 21)
        // The cache does not know of the win yet, so nothing is claimable before progress is
        // fetched.
        assertFalse(repository.hasClaimablePrizes())

        val progress = repository.getPrizeProgress().single()
        assertTrue(progress.hasWon)
        // Fetching progress updates the cached quest's prize as well.
        assertTrue(repository.quests["104"]!!.prizes.single().isWinner)
        assertTrue(repository.hasClaimablePrizes())
        // won but not claimed on this device: not among the won prizes
        assertEquals(emptyList<Any>(), repository.getWonPrizes())
        assertEquals(emptyList<Any>(), repository.allClaimedPrizes)

        repository.claimPrize("204")
        assertEquals(setOf("204"), repository.claimedPrizes)
        assertFalse(repository.hasClaimablePrizes())
        assertEquals(listOf("204"), repository.allClaimedPrizes.map { it!!.id })
        assertEquals(listOf(204), repository.getWonPrizes().map { it.id })
    }
}
