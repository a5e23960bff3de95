/*
 * Runs an endless suspend loop that keeps the main screen in step with the repository, then
 * suspends for MainActivity.mapRenderingFequency. Each pass updates the prize and progress button
 * badges, adds, updates or removes token markers, may rebuild the active-quest header, and
 * refreshes the medallion list. The header rebuild shares state with the activity through
 * activeQuestDisplayed, recentlyCollectedToken and rechargeCountdownTimer. Views are written
 * directly, so the coroutine must run on the main thread.
 */
package com.pi.sidequest.ui.main

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import android.widget.LinearLayout
import com.pi.general.hide
import com.pi.general.show
import com.pi.sidequest.R
import com.pi.sidequest.core.enumerations.QuestType
import com.pi.sidequest.core.enumerations.questsWithContributions
import com.pi.sidequest.core.utils.latLng
import com.pi.sidequest.ui.common.MapHeader
import com.pi.sidequest.ui.common.NotifiableButton
import java.util.TimerTask
import kotlinx.coroutines.delay

internal class RenderPipeline(private val activity: MainActivity) {
  // Refreshes token markers and the active quest header every 133 ms
  suspend fun renderLoop() {
    // Nothing ends this loop; it stops only when the coroutine is cancelled, which the cancellable
    // delay at the end observes.
    while (true) {
      activity.findViewById<NotifiableButton>(R.id.bPrizes)
        .notification = activity.repository.allClaimedPrizes.filter { it?.isUnredeemed == true }.size
      activity.findViewById<NotifiableButton>(R.id.bProgress)
        .setColor(if (activity.repository.hasClaimablePrizes()) R.color.pink else R.color.sidequestBlue)

      activity.repository.joinedQuests.forEach { quest ->
        quest.tokens.forEach { token ->
          if (quest.id != activity.repository.activeQuest?.id && activity.hideTokens)
            activity.deleteTokenMarker(token)
          else {
            if (quest.type.type == QuestType.HIDDEN) {
              // For HIDDEN quests, a marker appears only once the token is found or discoverable
              // from the user location. For example, an unfound token that is not discoverable and
              // has a marker is deleted.
              if (!token.isDiscoverableFrom(activity.userLocation?.latLng()) && activity.tokenMarkerExists(token.id) && !token.isFound)
                activity.deleteTokenMarker(token)
              else if ((token.isFound || token.isDiscoverableFrom(activity.userLocation?.latLng())) && !activity.tokenMarkerExists(token.id))
                activity.addTokenMarker(token, quest)
              else
                activity.updateTokenMarker(token, quest)
            } else {
              // Non-hidden quests always get a marker, added if missing and otherwise updated.
              if (!activity.tokenMarkerExists(token.id))
                activity.addTokenMarker(token, quest)
              else if (activity.tokenMarkerExists(token.id))
                activity.updateTokenMarker(token, quest)
            }
          }
        }
      }

      // This drops markers whose quest id, the triple's first element, is no longer among the
      // joined quests, for example after leaving a quest.
      activity.tokenMarkers.filter { m -> activity.repository.joinedQuests.none { it.id == m.first } }
        .forEach {
          activity.deleteTokenMarker(triple = it)
        }

      // The header is rebuilt only when it is needed, for example when a CROWD quest's progress is
      // 5 while tvContent still shows "4".
      if (!activity.isActiveQuest() || activity.recentlyCollectedToken || (questsWithContributions.contains(activity.repository.activeQuest?.type?.type) && activity.findViewById<AppCompatTextView>(R.id.tvContent).text != activity.repository.activeQuest?.contributionsProgress.toString()) ) {
        // This tears down the previous quest's info window and countdown before redrawing.
        if (activity.activeQuestDisplayed != null) {
          activity.clearTokenInfoWindow(true)
          activity.rechargeCountdownTimer?.cancel()
          activity.rechargeCountdownTimer = null
        }
        if (activity.repository.activeQuest != null) {
          with (activity.repository.activeQuest!!) {
            activity.findViewById<MapHeader>(R.id.clHeader).setHeaderInfo(title)
            activity.findViewById<MapHeader>(R.id.clHeader).show()
            
            // Cancelling again ensures at most one recharge timer runs.
            activity.rechargeCountdownTimer?.cancel()
            activity.rechargeCountdownTimer = null
            when (type.type) {
              QuestType.RECHARGE -> {
                // While recharge is pending, a timer ticks every second from now, showing
                // rechargeCooldown until completion passes.
                if (rechargeCompletion == null || !rechargeCompletion!!.isAfterNow)
                  activity.findViewById<AppCompatTextView>(R.id.tvContent).text = activity.getString(R.string.quest_recharge_message)
                else {
                  val task: TimerTask.() -> Unit = {
                    activity.runOnUiThread {
                      activity.findViewById<AppCompatTextView>(R.id.tvContent).text = if (!rechargeCompletion!!.isAfterNow) {
                        // This is TimerTask.cancel through the receiver, which stops later ticks.
                        cancel()
                        activity.rechargeCountdownTimer = null
                        activity.getString(R.string.quest_recharge_message)
                      } else rechargeCooldown
                    }
                  }
                  val t = java.util.Timer("rechargeQuestCountdown", false)
                  t.scheduleAtFixedRate(object : TimerTask () {
                    override fun run() { task.invoke(this) }
                  }, 0L, 1000L)
                  activity.rechargeCountdownTimer = t
                }
              }
              QuestType.CROWD, QuestType.TRAFFIC -> activity.findViewById<AppCompatTextView>(R.id.tvContent).text = contributionsProgress.toString()
              QuestType.TRIVIA -> activity.findViewById<AppCompatTextView>(R.id.tvContent).text = activity.getString(R.string.quest_trivia_message)
              else -> activity.findViewById<AppCompatTextView>(R.id.tvContent).text = "${foundTokens.size}/$tokenCount"
            }

            activity.findViewById<ConstraintLayout>(R.id.clCounter).show()
              activity.setupCountdownTimer(this)
            activity.findViewById<LinearLayout>(R.id.clCountdownContainer).show()
          }
        } else {
          activity.findViewById<MapHeader>(R.id.clHeader).hide()
          activity.findViewById<ConstraintLayout>(R.id.clCounter).hide()
          activity.findViewById<LinearLayout>(R.id.clCountdownContainer).hide()
        }
        // Recording the shown id and clearing the flag keeps the next pass from rebuilding again
        // unless the conditions recur.
        activity.activeQuestDisplayed = activity.repository.activeQuest?.id
        activity.recentlyCollectedToken = false
      }

      activity.repository.newQuests?.let {
        // An empty list leaves the adapter unchanged; otherwise it shows only unjoined quests that
        // have already started.
        if (it.isNotEmpty())
          (activity.findViewById<RecyclerView>(R.id.rvMedallions).adapter as MedallionsAdapter).updateQuests(it.filter { q -> !q.isJoined && q.startDate.isBeforeNow })
      }
      delay(MainActivity.mapRenderingFequency)
    }
  }
}
