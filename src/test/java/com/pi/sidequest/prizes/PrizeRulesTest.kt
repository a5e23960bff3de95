/*
 * Checks prize model rules and mappers without a server. It covers expiry and redemption flags,
 * when a raffle counts as drawn, the window for expiring soon, how the completion percentage is
 * derived, and how numeric prize and quest type codes are decoded. Test data use fixed filler
 * fields, and only the values under test vary; times are offsets from now in whole hours.
 */
package com.pi.sidequest.prizes

import com.pi.sidequest.core.enumerations.PrizeType
import com.pi.sidequest.core.enumerations.QuestType
import com.pi.sidequest.core.mappers.PrizeMapper
import com.pi.sidequest.core.mappers.PrizeProgressMapper
import com.pi.sidequest.core.models.Prize
import com.pi.sidequest.core.models.PrizeProgress
import com.pi.sidequest.core.models.QuestTypeModel
import com.pi.sidequest.core.models.WonPrize
import com.pi.sidequest.core.network.NetworkInstance
import com.pi.sidequest.core.network.models.PrizeProgressModel
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrizeRulesTest {
    /**
     * An offset in hours from now; negative values lie in the past.
     */
    private fun h(hours: Int) = DateTime.now().plusHours(hours)
    private fun prize(expires: DateTime?, draw: DateTime? = null, redeemed: Boolean = false, won: Boolean = true) =
        Prize("1", "P", PrizeType.RAFFLE, 1, "V", "D", null, null, expires, won, redeemed, draw, null, null)
    private fun won(expires: DateTime) = WonPrize(1, "P", "D", "V", expires, false, "C", null)

    @Test
    fun prizesExpireAtTheirDateAndRafflesCountAsDrawnADayAfterTheDraw() {
        assertFalse(prize(null).expired)
        assertFalse(prize(h(1)).expired)
        // An expiry set to the current moment already counts as expired.
        assertTrue(prize(DateTime.now()).expired)
        // Unredeemed needs a win, no redemption and an expiry not yet passed; each of the three
        // false cases below breaks one condition.
        assertTrue(prize(h(1)).isUnredeemed)
        assertFalse(prize(h(-1)).isUnredeemed)
        assertFalse(prize(h(1), redeemed = true).isUnredeemed)
        assertFalse(prize(h(1), won = false).isUnredeemed)

        assertFalse(prize(null).hasRaffleBeenDrawn())
        // A raffle counts as drawn only after a full day: a draw 23 hours ago is not yet drawn,
        // one 25 hours ago is.
        assertFalse(prize(null, draw = h(-23)).hasRaffleBeenDrawn())
        assertTrue(prize(null, draw = h(-25)).hasRaffleBeenDrawn())

        assertTrue(won(h(-1)).expired)
        assertFalse(won(h(1)).expired)
        // Expiring soon means within 72 hours and not yet expired: 71 hours yes, 73 hours no, and
        // an expiry already past no.
        assertTrue(won(h(71)).expiresSoon())
        assertFalse(won(h(73)).expiresSoon())
        assertFalse(won(h(-1)).expiresSoon())
    }

    private fun progress(type: QuestType, won: Boolean, found: Int, total: Int, answered: Int?, questions: Int?) =
        PrizeProgress(1, null, won, null, "1", "P", PrizeType.LIMITED, 1, "Q", QuestTypeModel.create(type),
            null, found, total, 0, null, questions, answered)

    @Test
    fun completionIsPercentOfTokensOrAnswersAndFullOnceWon() {
        // A location quest uses found over total tokens: 3 of 4 gives 75.
        assertEquals(75f, progress(QuestType.LOCATION, false, 3, 4, null, null).completion)
        // A won prize reports 100 whatever the counts.
        assertEquals(100f, progress(QuestType.LOCATION, true, 0, 4, null, null).completion)
        // A trivia quest uses answered over questions and ignores tokens: 1 of 2 gives 50, and
        // null counts give 0.
        assertEquals(50f, progress(QuestType.TRIVIA, false, 3, 4, 1, 2).completion)
        assertEquals(0f, progress(QuestType.TRIVIA, false, 3, 4, null, null).completion)
        assertEquals(100f, progress(QuestType.TRIVIA, true, 0, 0, 0, 2).completion)
    }

    @Test
    fun mappersDecodePrizeCodesAndDropRecordsWithUnknownCodes() {
        // Prize codes 1 to 4 map in order; codes 0 and 5 must throw IllegalArgumentException, and
        // fail() runs only if no exception is thrown.
        val mapper = PrizeMapper()
        assertEquals(listOf(PrizeType.LIMITED, PrizeType.RAFFLE, PrizeType.INSTANT_WIN, PrizeType.RANDOM),
            (1..4).map { mapper.mapPrizeType(it) })
        for (code in listOf(0, 5)) try {
            mapper.mapPrizeType(code); fail()
        } catch (e: IllegalArgumentException) { }

        // Builds a network model from JSON with GSON; the prize id joins the two codes, so the
        // records that remain can be identified.
        fun model(prizeType: Int, questType: Int) = NetworkInstance.GSON.fromJson(
            """{"prize_id":"$prizeType$questType","prize_name":"P","quest_name":"Q","quest_id":7,
               "prize_type":$prizeType,"quest_type":$questType,"is_winner":1}""", PrizeProgressModel::class.java)
        // Records with prize code 9 or quest code 3 are dropped, and the rest keep their order;
        // quest codes 12 and 11 decode to TRIVIA and RECHARGE.
        val mapped = PrizeProgressMapper().mapPrizeProgress(listOf(model(2, 12), model(9, 2), model(1, 3), model(3, 11)))
        assertEquals(listOf("212", "311"), mapped.map { it.prizeId })
        assertEquals(PrizeType.RAFFLE, mapped[0].prizeType)
        assertEquals(QuestType.TRIVIA, mapped[0].questType.type)
        assertEquals(QuestType.RECHARGE, mapped[1].questType.type)
        // is_winner 1 maps to hasWon, and quest_id carries over unchanged.
        assertTrue(mapped[0].hasWon)
        assertEquals(7, mapped[0].questId)
    }
}
