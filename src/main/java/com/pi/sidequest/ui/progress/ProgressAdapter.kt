/*
 * Shows each PrizeProgress record as a quest goal card in a RecyclerView, with its medallion,
 * titles, progress gauge, claim button, odds line and raffle entry count. The adapter owns the
 * backing list, and updateItems swaps that list using a diff keyed by prizeId. Holders read
 * strings and context through a weak reference to the fragment, and they read quest details and
 * the active quest from the repository. For recharge quests still cooling down, a holder starts a
 * Timer that refreshes a countdown and the gauge every second. onViewRecycled cancels that timer,
 * and taps on a won prize go back to the fragment's claimPrize.
 */
package com.pi.sidequest.ui.progress

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.pi.general.SimpleDiffUtil
import com.pi.general.hide
import com.pi.general.show
import com.pi.sidequest.R
import com.pi.sidequest.core.enumerations.PrizeType
import com.pi.sidequest.core.enumerations.QuestType
import com.pi.sidequest.core.models.PrizeProgress
import com.pi.sidequest.core.repositories.SidequestRepository
import com.skydoves.progressview.ProgressView
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.Period
import org.joda.time.PeriodType
import org.joda.time.format.PeriodFormatterBuilder

/**
 * prizes is public and mutable, and getItemCount reads it directly. Changing it from outside
 * without a notify call leaves RecyclerView out of step with the data.
 */
class ProgressAdapter(fragment: ProgressFragment,
                      val prizes: MutableList<PrizeProgress>,
                      private val repository: SidequestRepository): RecyclerView.Adapter<ProgressAdapter.QuestViewHolder>() {

    /**
     * Held weakly so the adapter does not keep the fragment alive. Once get() returns null, every
     * ?. chain below yields null, so labels are set to null text and claim taps do nothing.
     */
    private val fragment = WeakReference(fragment)

    override fun getItemCount(): Int = prizes.count()

    /**
     * viewType is ignored, so every row uses the same cell_quest_goal layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestViewHolder {
        return QuestViewHolder(parent)
    }

    override fun onBindViewHolder(holder: QuestViewHolder, position: Int) {
        holder.bindViewHolder(prizes[position])
    }

    /**
     * Stops the holder's countdown before the view is reused, so an old TimerTask no longer writes
     * into a card that may be bound to another prize.
     */
    override fun onViewRecycled(holder: QuestViewHolder) {
        super.onViewRecycled(holder)
        holder.removeTimer()
    }

    /**
     * The diff is computed while prizes still holds the old items, and items are matched by
     * prizeId. Clearing the list first would diff against an empty list.
     */
    fun updateItems(newPrizes: List<PrizeProgress>) {
        val diffResult = SimpleDiffUtil.Builder<PrizeProgress>()
            .setNewItems(newPrizes)
            .setOldItems(prizes)
            .setIdField { it.prizeId }
            .build()
            .calculateDiff()

        // The list is replaced in place because prizes is a val that callers may also hold.
        prizes.clear()
        prizes.addAll(newPrizes)
        // Updates are dispatched only after prizes holds the new items, so any rebinds they
        // trigger read the new data.
        diffResult.dispatchUpdatesTo(this)
    }

    inner class QuestViewHolder(parent: ViewGroup)
        : RecyclerView.ViewHolder(LayoutInflater.from(fragment.get()?.context).inflate(R.layout.cell_quest_goal, parent, false)) {
        /**
         * Set only for recharge quests whose completion time is still in the future, otherwise it
         * stays as it was.
         */
        private var timer: Timer? = null

        fun bindViewHolder(model: PrizeProgress) {
            itemView.findViewById<AppCompatImageView>(R.id.ivQuestMedallion).setImageDrawable(fragment.get()?.context?.getDrawable(model.markerIcon))
            itemView.findViewById<AppCompatTextView>(R.id.tvQuestTitle).text = model.questName
            itemView.findViewById<AppCompatTextView>(R.id.tvRewardTitle).text = model.prizeName
            itemView.findViewById<ProgressView>(R.id.pbGauge).progress = model.completion

            itemView.findViewById<AppCompatTextView>(R.id.tvRewardAvailable).text = fragment.get()?.getString(R.string.progress_available, model.availableCount)

            // Recharge and trivia quests skip the completed label even at 100. For example, a
            // LOCATION quest at 100 shows the completed text, while a TRIVIA quest at 100 still
            // shows its answered and total question counts.
            if (model.completion == 100f && model.questType.type != QuestType.RECHARGE && model.questType.type != QuestType.TRIVIA) {
                itemView.findViewById<TextView>(R.id.tvGaugeValue).text = fragment.get()?.getString(R.string.completed)
            } else {
                // Crowd and traffic show contribution counts, trivia shows question counts, and
                // the token-based types show found and total tokens. Types not listed leave the
                // gauge label unchanged.
                when (model.questType.type) {
                    QuestType.CROWD -> itemView.findViewById<TextView>(R.id.tvGaugeValue).text = fragment.get()?.getString(R.string.progress_crowd,
                                                                                                                           model.contributionsProgress,
                                                                                                                           model.contributionsTarget)
                    QuestType.LOCATION,
                    QuestType.TRAIL ->    itemView.findViewById<TextView>(R.id.tvGaugeValue).text = fragment.get()?.getString(R.string.progress_location,
                                                                                                                             model.tokensFoundCount,
                                                                                                                             model.tokensTotalCount)
                    QuestType.EVENT ->    itemView.findViewById<TextView>(R.id.tvGaugeValue).text = fragment.get()?.getString(R.string.progress_event,
                                                                                                                             model.tokensFoundCount,
                                                                                                                             model.tokensTotalCount)
                    QuestType.HIDDEN ->   itemView.findViewById<TextView>(R.id.tvGaugeValue).text = fragment.get()?.getString(R.string.progress_hidden,
                                                                                                                             model.tokensFoundCount,
                                                                                                                             model.tokensTotalCount)
                    QuestType.TRAFFIC ->  itemView.findViewById<TextView>(R.id.tvGaugeValue).text = fragment.get()?.getString(R.string.progress_traffic,
                                                                                                                             model.contributionsProgress,
                                                                                                                             model.contributionsTarget)
                    QuestType.TRIGGER ->  itemView.findViewById<TextView>(R.id.tvGaugeValue).text = fragment.get()?.getString(R.string.progress_trigger,
                                                                                                                             model.tokensFoundCount,
                                                                                                                             model.tokensTotalCount)
                    QuestType.TRIVIA ->   itemView.findViewById<TextView>(R.id.tvGaugeValue).text = fragment.get()?.getString(R.string.progress_trivia,
                                                                                                                             model.totalQuestionsAnsweredCount,
                                                                                                                             model.totalQuestionsCount)
                    QuestType.RECHARGE -> {
                        // Turned off so the gauge value written on each one-second tick is shown
                        // as it is set, without animation.
                        itemView.findViewById<ProgressView>(R.id.pbGauge).autoAnimate = false

                        // Quests are looked up by the string form of questId. If none is found,
                        // the card is shown as ended.
                        val quest = repository.quests[model.questId.toString()]
                        if (quest != null) {
                            // When rechargeCompletion is null, completeAt becomes the current
                            // moment. isAfterNow is then false, so the card shows the recharged
                            // label.
                            val completeAt = quest.rechargeCompletion ?: DateTime()
                            // The recharge window starts rechargeTimeHours before completeAt. For
                            // 2 hours, totalMillis is 7,200,000 ms. With 30 minutes elapsed, the gauge
                            // is 1,800,000 / 7,200,000 * 100 = 25.
                            val recharge = completeAt.minusHours(quest.rechargeTimeHours ?: 0)
                            val totalMillis = completeAt.millis - recharge.millis
                            if (completeAt.isAfterNow) {
                                // The timer thread is named after prizeId. Passing false makes it
                                // a non-daemon thread.
                                timer = Timer(model.prizeId, false)
                                // The first run happens at once (delay 0), then every 1000 ms
                                // until removeTimer cancels it.
                                timer?.scheduleAtFixedRate(object: TimerTask() {
                                    override fun run() {
                                        // run executes on the Timer thread, and the view work is
                                        // handed to the fragment's launch. If the fragment is
                                        // gone, the tick does nothing, but the timer keeps firing.
                                        fragment.get()?.launch {
                                            val now = DateTime.now()
                                            val period = Period(now.millis, completeAt.millis, PeriodType.time())
                                            // Hours, minutes and seconds joined by ":", with zeros
                                            // printed and no padding. For 1 h 5 min 9 s this gives
                                            // "1:5:9"; days are counted as hours, so 1 d 2 h gives "26:0:0".
                                            val timeString = period.toString(
                                                PeriodFormatterBuilder()
                                                    .printZeroAlways()
                                                    .appendHours()
                                                    .appendSeparator(":")
                                                    .printZeroAlways()
                                                    .appendMinutes()
                                                    .appendSeparator(":")
                                                    .printZeroAlways()
                                                    .appendSeconds()
                                                    .toFormatter()
                                            )
                                            itemView.findViewById<TextView>(R.id.tvGaugeValue).text = fragment.get()?.activity?.getString(R.string.progress_recharge_time, timeString)
                                            // Progress is the elapsed share of the recharge
                                            // window, recomputed from the current time on each
                                            // tick.
                                            itemView.findViewById<ProgressView>(R.id.pbGauge).progress = ((now.millis - recharge.millis).toFloat() / totalMillis.toFloat()) * 100f
                                        }
                                    }

                                }, 0, 1000)
                            } else {
                                itemView.findViewById<TextView>(R.id.tvGaugeValue).text = fragment.get()?.getString(R.string.progress_recharge)
                            }
                        } else {
                            // With no matching quest, the gauge is reset to zero and the ended
                            // message is shown.
                            itemView.findViewById<ProgressView>(R.id.pbGauge).progress = 0f
                            itemView.findViewById<TextView>(R.id.tvGaugeValue).text = fragment.get()?.activity?.getString(R.string.progress_ended)
                        }
                    }
                    else -> {}
                }
            }

            // Holders are reused, so the button is first reset to non-clickable with the completed
            // tint. Only the won branch below changes these two properties back.
            itemView.findViewById<AppCompatButton>(R.id.bClaim).isClickable = false
            itemView.findViewById<AppCompatButton>(R.id.bClaim).backgroundTintList = ColorStateList.valueOf(getColor(R.color.sidequestCompleted))

            // The first match decides: a won prize gets an enabled pink claim button; a raffle
            // with a future draw shows claim text on the disabled button; completion at 100
            // without a win shows sorry; anything else shows claim text, still disabled.
            if (model.hasWon) {
                itemView.findViewById<AppCompatButton>(R.id.bClaim).isClickable = true
                itemView.findViewById<AppCompatButton>(R.id.bClaim).backgroundTintList = ColorStateList.valueOf(getColor(R.color.pink))
                itemView.findViewById<AppCompatButton>(R.id.bClaim).text = fragment.get()?.getString(R.string.claim)
                itemView.findViewById<AppCompatButton>(R.id.bClaim).setOnClickListener {
                    // Uses the prizeId captured from the model of this bind.
                    fragment.get()?.claimPrize(model.prizeId)
                }
            } else if (model.prizeType == PrizeType.RAFFLE && model.drawDate?.isAfterNow == true) {
                itemView.findViewById<AppCompatButton>(R.id.bClaim).text = fragment.get()?.getString(R.string.claim)
            } else if (model.completion == 100f) {
                itemView.findViewById<AppCompatButton>(R.id.bClaim).text = fragment.get()?.getString(R.string.sorry)
            } else {
                itemView.findViewById<AppCompatButton>(R.id.bClaim).text = fragment.get()?.getString(R.string.claim)
            }

            itemView.findViewById<AppCompatTextView>(R.id.tvRewardMessage).text = model.rewardMessage
            // Instant-win prizes with non-zero odds show probabilityText. Raffles with a draw date
            // show that date as the full month name, the day without padding and a four-digit
            // year. All other cards hide the line.
            if (model.oddsOfWinning != 0f && model.prizeType == PrizeType.INSTANT_WIN) {
                itemView.findViewById<AppCompatTextView>(R.id.tvOdds).text = model.probabilityText
                itemView.findViewById<AppCompatTextView>(R.id.tvOdds).show()
            } else if (model.prizeType == PrizeType.RAFFLE && model.drawDate != null) {
                itemView.findViewById<AppCompatTextView>(R.id.tvOdds).text = model.drawDate?.toString("MMMM d, yyyy")
                itemView.findViewById<AppCompatTextView>(R.id.tvOdds).show()
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvOdds).hide()
            }

            // The whole card is tinted with the highlight color when its questId, as a string,
            // equals the repository's active quest id, and white otherwise.
            ViewCompat.setBackgroundTintList(itemView, ColorStateList.valueOf(getColor(if (model.questId.toString() == repository.activeQuest?.id) R.color.activeQuestHighlight else R.color.white)))

            if (model.prizeType == PrizeType.RAFFLE) {
                // totalRaffleEntries is passed twice: once to pick the plural form and once as the
                // format argument.
                itemView.findViewById<AppCompatTextView>(R.id.tvRewardEach).text = fragment.get()?.requireContext()?.resources?.getQuantityString(R.plurals.progress_raffle_entries,
                                                                                                                                                  model.totalRaffleEntries,
                                                                                                                                                  model.totalRaffleEntries)
                itemView.findViewById<AppCompatTextView>(R.id.tvRewardEach).show()
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvRewardEach).hide()
            }
        }

        /**
         * The timer field is not cleared, so a later call cancels the same Timer again, which has
         * no effect.
         */
        fun removeTimer() {
            timer?.cancel()
        }


        /**
         * Colors are resolved from itemView's own context, so this does not depend on the fragment
         * reference.
         */
        private fun getColor(colorId: Int): Int {
            return ContextCompat.getColor(itemView.context, colorId)
        }
    }
}
