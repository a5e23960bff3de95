/*
 * Exercises the screens reached from the map. Quest details open from a medallion or the header
 * title, with join, leave and decline; their arrows step through a given list of quests with
 * wrap-around. The header counter opens the token list or the trivia question list with its
 * answers. Each test opens MainActivity through MapTest, taps views, and reads back view text,
 * visibility and the repository's joined and active quests. Several checks rebind recycled rows by
 * hand, to confirm that a row shows only the state of the item now bound to it.
 */
package com.pi.sidequest.map

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pi.sidequest.R
import com.pi.sidequest.ui.quest.QuestDetailsFragment
import com.pi.sidequest.ui.tokens.TokenListAdapter
import com.pi.sidequest.ui.tokens.TokenListFragment
import com.pi.sidequest.ui.trivia.TriviaListAdapter
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class QuestScreensTest : MapTest() {
    /**
     * The newest details fragment's view, or null once no details screen is shown; the last one is
     * taken in case several are stacked.
     */
    private fun details() = main.supportFragmentManager.fragments.filterIsInstance<QuestDetailsFragment>().lastOrNull()?.view
    private fun detailsTitle() = details()?.findViewById<TextView>(R.id.tvQuestTitle)?.text?.toString()
    private fun tapInDetails(id: Int) { details()!!.findViewById<View>(id).performClick(); tick() }
    private fun medallions() = v<RecyclerView>(R.id.rvMedallions)
    /**
     * Expects the row to be laid out and throws otherwise.
     */
    private fun row(rv: RecyclerView, i: Int) = rv.layoutManager!!.findViewByPosition(i)!!
    private fun rowText(row: View, id: Int) = row.findViewById<TextView>(id)

    @Test
    fun questDetailsJoinLeaveAndNoThanks() {
        openMain("101")
        // Seven quests are cached and one is joined, so six medallions show.
        until { medallions().adapter!!.itemCount == 6 && medallions().childCount > 0 }
        medallions().getChildAt(0).performClick()
        until { detailsTitle() != null }
        val title = detailsTitle()!!
        assertEquals(main.getString(R.string.join), details()!!.findViewById<TextView>(R.id.bPlay).text)
        tapInDetails(R.id.bPlay)
        // Joining closes details, makes the quest active and puts its title in the header.
        until { repository.activeQuest?.title == title && text(R.id.tvQuestTitle) == title && details() == null }
        assertTrue(repository.joinedQuests.any { it.title == title })

        v<View>(R.id.tvQuestTitle).performClick()
        until { detailsTitle() == title }
        // For a joined quest, the same button reads Leave.
        assertEquals(main.getString(R.string.leave), details()!!.findViewById<TextView>(R.id.bPlay).text)
        tapInDetails(R.id.bPlay)
        until { details() == null }
        assertTrue(repository.joinedQuests.none { it.title == title })

        until { medallions().adapter!!.itemCount == 6 && medallions().childCount > 0 }
        medallions().getChildAt(0).performClick()
        until { detailsTitle() != null }
        val denied = repository.quests.values.first { it.title == detailsTitle() }.id
        // Declining closes details; after the next fix the quest is dropped from the cache (seven
        // to six) and its medallion goes (six to five).
        tapInDetails(R.id.bNoThanks)
        until { details() == null }
        // A new fix triggers the refresh that filters out the declined quest.
        fix()
        until { !repository.quests.containsKey(denied) && repository.quests.size == 6 }
        until { medallions().adapter!!.itemCount == 5 }
    }

    @Test
    fun questDetailsArrowsWrapAroundAndJoinMovesOn() {
        openMain("101")
        val quests = listOf("102", "103", "105").map { repository.quests[it]!! }
        // Quests 102, 103 and 105 are Hidden Corners, Riverside Trail and Power Station; details
        // open on the first.
        main.openQuestDetails(quests)
        until { detailsTitle() == "Hidden Corners" }
        // Left from the first wraps to the last, and right from the last wraps back to the first.
        tapInDetails(R.id.ivLeftArrow)
        until { detailsTitle() == "Power Station" }
        tapInDetails(R.id.ivRightArrow)
        until { detailsTitle() == "Hidden Corners" }
        tapInDetails(R.id.ivRightArrow)
        until { detailsTitle() == "Riverside Trail" }
        tapInDetails(R.id.bPlay) // joins the trail at index 1 of 3 and steps left in the rest
        until { detailsTitle() == "Hidden Corners" }
        // Joining from the details list also makes that quest the active one.
        assertEquals("103", repository.activeQuest!!.id)
    }

    @Test
    fun counterListsTheActiveQuestsTokens() {
        logIn()
        // Token 1011 is recorded as found before the activity opens, so the first row shows as
        // found.
        runBlocking { repository.joinQuest("101"); repository.enterTokenGeofence("1011") }
        openMain("101")
        v<View>(R.id.clCounter).performClick()
        val list = { main.findViewById<RecyclerView>(R.id.rvLocations) }
        // Waits for all three of quest 101's token rows.
        until { list() != null && list().childCount == 3 }
        val (fountain, tower, chapel) = (0..2).map { row(list(), it) }
        // The expected title includes a trailing space.
        assertEquals("Fountain ", rowText(fountain, R.id.tvQuestTitle).text)
        assertEquals("Find the fountain", rowText(fountain, R.id.tvQuestDirective).text)
        assertEquals(View.VISIBLE, rowText(fountain, R.id.tvTokenFound).visibility)
        assertEquals(View.GONE, rowText(tower, R.id.tvTokenFound).visibility)
        assertEquals("North of the square", rowText(fountain, R.id.tvQuestHint).text)
        // A token without an end date shows empty dates; one with an end date shows it in the
        // "MMMM d, yyyy" pattern.
        assertEquals("", rowText(fountain, R.id.tvQuestDates).text.toString())
        val towerEnd = repository.quests["101"]!!.tokens[1].endDate!!
        assertEquals(towerEnd.toString("MMMM d, yyyy"), rowText(tower, R.id.tvQuestDates).text)
        // A token without a hint hides the hint view.
        assertEquals(View.GONE, rowText(chapel, R.id.tvQuestHint).visibility)

        // a row reused for another token shows that token's found label and hint
        (list().adapter as TokenListAdapter).onBindViewHolder(list().getChildViewHolder(chapel) as TokenListAdapter.TokenHolder, 0)
        assertEquals(View.VISIBLE, rowText(chapel, R.id.tvTokenFound).visibility)
        assertEquals(View.VISIBLE, rowText(chapel, R.id.tvQuestHint).visibility)
        assertEquals("North of the square", rowText(chapel, R.id.tvQuestHint).text)

        // work launched by the screen ends when it closes
        val work = (main.supportFragmentManager.findFragmentById(R.id.flContent) as TokenListFragment).launch { awaitCancellation() }
        main.supportFragmentManager.popBackStackImmediate()
        until { work.isCancelled }
    }

    @Test
    fun triviaCounterLoadsQuestionsAndMarksAnswers() {
        openMain("104")
        v<View>(R.id.clCounter).performClick()
        val list = { main.findViewById<RecyclerView>(R.id.rvQuestions) }
        // Waits for both question rows and the three answers of the second.
        until { list() != null && list().childCount == 2 && row(list(), 1).findViewById<RecyclerView>(R.id.rvAnswers).childCount == 3 }
        val (first, second) = (0..1).map { row(list(), it) }
        assertEquals("How many bells hang in the clock tower?", rowText(first, R.id.tvQuestion).text)
        val questions = listOf(first, second).map { rowText(it, R.id.tvQuestion).text.toString() }
        val adapter = list().adapter as TriviaListAdapter
        fun bind(row: View, position: Int) = adapter.onBindViewHolder(list().getChildViewHolder(row) as TriviaListAdapter.QuestionHolder, position)
        row(first.findViewById(R.id.rvAnswers), 1).findViewById<View>(R.id.bAnswer).performClick() // "Three", right
        // The result text appears once the server has replied to the answer.
        until { rowText(first, R.id.tvAnswerCorrect).text.isNotEmpty() }

        // Rows swap questions as they are reused: the answered row offers the open question's answers,
        // the other shows the answered question with its own text.
        bind(first, 1)
        bind(second, 0)
        assertEquals(listOf(questions[1], questions[0]), listOf(first, second).map { rowText(it, R.id.tvQuestion).text.toString() })
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.rvAnswers).visibility)
        assertEquals("", rowText(first, R.id.tvAnswerCorrect).text.toString())
        assertEquals(main.getString(R.string.quest_trivia_your_answer, "Three"), rowText(second, R.id.tvSubmittedAnswer).text)
        // An answer whose row is reused before the server replies stays off the question now shown.
        until { first.findViewById<RecyclerView>(R.id.rvAnswers).childCount == 3 }
        row(first.findViewById(R.id.rvAnswers), 1).findViewById<View>(R.id.bAnswer).performClick() // "The Red River", wrong
        // The row is rebound to the answered question before the reply arrives; its loading
        // indicator is hidden, and it shows that question's stored answer.
        bind(first, 0)
        assertEquals(View.GONE, first.findViewById<View>(R.id.vLoading).visibility)
        // A fresh holder outside the list, rebound to question 1 each round, shows when the reply
        // for the wrong answer is stored without touching the rows under test.
        val probe = adapter.onCreateViewHolder(list(), 0)
        until { adapter.onBindViewHolder(probe, 1); rowText(probe.itemView, R.id.tvAnswerCorrect).text.isNotEmpty() }
        assertEquals(main.getString(R.string.quest_trivia_your_answer, "Three"), rowText(first, R.id.tvSubmittedAnswer).text)
        // After the reply, question 0 still shows correct with "Three", and question 1, rebound
        // into the second row, shows incorrect with "The Red River".
        bind(second, 1)
        assertEquals(main.getString(R.string.quest_trivia_correct), rowText(first, R.id.tvAnswerCorrect).text)
        assertEquals(main.getString(R.string.quest_trivia_your_answer, "Three"), rowText(first, R.id.tvSubmittedAnswer).text)
        assertEquals(main.getString(R.string.quest_trivia_incorrect), rowText(second, R.id.tvAnswerCorrect).text)
        assertEquals(main.getString(R.string.quest_trivia_your_answer, "The Red River"), rowText(second, R.id.tvSubmittedAnswer).text)
        // An answered question's row hides its answer list.
        assertEquals(View.GONE, first.findViewById<View>(R.id.rvAnswers).visibility)
    }
}
