package com.pi.sidequest.map

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pi.sidequest.R
import com.pi.sidequest.ui.quest.QuestDetailsFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class QuestScreensTest : MapTest() {
    private fun details() = main.supportFragmentManager.fragments.filterIsInstance<QuestDetailsFragment>().lastOrNull()?.view
    private fun detailsTitle() = details()?.findViewById<TextView>(R.id.tvQuestTitle)?.text?.toString()
    private fun tapInDetails(id: Int) { details()!!.findViewById<View>(id).performClick(); tick() }
    private fun medallions() = v<RecyclerView>(R.id.rvMedallions)
    private fun row(rv: RecyclerView, i: Int) = rv.layoutManager!!.findViewByPosition(i)!!
    private fun rowText(row: View, id: Int) = row.findViewById<TextView>(id)

    @Test
    fun questDetailsJoinLeaveAndNoThanks() {
        openMain("101")
        until { medallions().adapter!!.itemCount == 6 && medallions().childCount > 0 }
        medallions().getChildAt(0).performClick()
        until { detailsTitle() != null }
        val title = detailsTitle()!!
        assertEquals(main.getString(R.string.join), details()!!.findViewById<TextView>(R.id.bPlay).text)
        tapInDetails(R.id.bPlay)
        until { repository.activeQuest?.title == title && text(R.id.tvQuestTitle) == title && details() == null }
        assertTrue(repository.joinedQuests.any { it.title == title })

        v<View>(R.id.tvQuestTitle).performClick()
        until { detailsTitle() == title }
        assertEquals(main.getString(R.string.leave), details()!!.findViewById<TextView>(R.id.bPlay).text)
        tapInDetails(R.id.bPlay)
        until { details() == null }
        assertTrue(repository.joinedQuests.none { it.title == title })

        until { medallions().adapter!!.itemCount == 6 && medallions().childCount > 0 }
        medallions().getChildAt(0).performClick()
        until { detailsTitle() != null }
        val denied = repository.quests.values.first { it.title == detailsTitle() }.id
        tapInDetails(R.id.bNoThanks)
        until { details() == null }
        fix()
        until { !repository.quests.containsKey(denied) && repository.quests.size == 6 }
        until { medallions().adapter!!.itemCount == 5 }
    }

    @Test
    fun questDetailsArrowsWrapAroundAndJoinMovesOn() {
        openMain("101")
        val quests = listOf("102", "103", "105").map { repository.quests[it]!! }
        main.openQuestDetails(quests)
        until { detailsTitle() == "Hidden Corners" }
        tapInDetails(R.id.ivLeftArrow)
        until { detailsTitle() == "Power Station" }
        tapInDetails(R.id.ivRightArrow)
        until { detailsTitle() == "Hidden Corners" }
        tapInDetails(R.id.ivRightArrow)
        until { detailsTitle() == "Riverside Trail" }
        tapInDetails(R.id.bPlay) // joins the trail at index 1 of 3 and steps left in the rest
        until { detailsTitle() == "Hidden Corners" }
        assertEquals("103", repository.activeQuest!!.id)
    }

    @Test
    fun counterListsTheActiveQuestsTokens() {
        logIn()
        runBlocking { repository.joinQuest("101"); repository.enterTokenGeofence("1011") }
        openMain("101")
        v<View>(R.id.clCounter).performClick()
        val list = { main.findViewById<RecyclerView>(R.id.rvLocations) }
        until { list() != null && list().childCount == 3 }
        val (fountain, tower, chapel) = (0..2).map { row(list(), it) }
        assertEquals("Fountain ", rowText(fountain, R.id.tvQuestTitle).text)
        assertEquals("Find the fountain", rowText(fountain, R.id.tvQuestDirective).text)
        assertEquals(View.VISIBLE, rowText(fountain, R.id.tvTokenFound).visibility)
        assertEquals(View.GONE, rowText(tower, R.id.tvTokenFound).visibility)
        assertEquals("North of the square", rowText(fountain, R.id.tvQuestHint).text)
        assertEquals("", rowText(fountain, R.id.tvQuestDates).text.toString())
        val towerEnd = repository.quests["101"]!!.tokens[1].endDate!!
        assertEquals(towerEnd.toString("MMMM d, yyyy"), rowText(tower, R.id.tvQuestDates).text)
        assertEquals(View.GONE, rowText(chapel, R.id.tvQuestHint).visibility)
    }

    @Test
    fun triviaCounterLoadsQuestionsAndMarksAnswers() {
        openMain("104")
        v<View>(R.id.clCounter).performClick()
        val list = { main.findViewById<RecyclerView>(R.id.rvQuestions) }
        until { list() != null && list().childCount == 2 && row(list(), 1).findViewById<RecyclerView>(R.id.rvAnswers).childCount == 3 }
        val (first, second) = (0..1).map { row(list(), it) }
        assertEquals("How many bells hang in the clock tower?", rowText(first, R.id.tvQuestion).text)
        row(first.findViewById(R.id.rvAnswers), 1).findViewById<View>(R.id.bAnswer).performClick() // "Three", right
        row(second.findViewById(R.id.rvAnswers), 1).findViewById<View>(R.id.bAnswer).performClick() // "The Red River", wrong
        until { rowText(second, R.id.tvAnswerCorrect).text.isNotEmpty() && rowText(first, R.id.tvAnswerCorrect).text.isNotEmpty() }
        assertEquals(main.getString(R.string.quest_trivia_correct), rowText(first, R.id.tvAnswerCorrect).text)
        assertEquals(main.getString(R.string.quest_trivia_your_answer, "Three"), rowText(first, R.id.tvSubmittedAnswer).text)
        assertEquals(main.getString(R.string.quest_trivia_incorrect), rowText(second, R.id.tvAnswerCorrect).text)
        assertEquals(main.getString(R.string.quest_trivia_your_answer, "The Red River"), rowText(second, R.id.tvSubmittedAnswer).text)
        assertEquals(View.GONE, first.findViewById<View>(R.id.rvAnswers).visibility)
    }
}
