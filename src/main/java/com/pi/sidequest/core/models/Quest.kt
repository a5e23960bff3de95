/*
 * Quest model that keeps a quest's fields, derives token lists and status flags from the current
 * time, formats countdown strings, and converts itself to and from an Android Parcel. The token
 * getters filter the shared tokens list again on each access, so their results follow changes to
 * the list and the clock. writeToParcel and Creator.createFromParcel must handle fields in exactly
 * the same order, with counts written before lists and presence flags before nullable ints.
 */
package com.pi.sidequest.core.models

import android.os.Parcel
import android.os.Parcelable
import com.mapbox.mapboxsdk.geometry.LatLng
import com.pi.sidequest.core.enumerations.QuestType
import com.pi.sidequest.core.enumerations.automatedCollectionQuests
import org.joda.time.DateTime
import org.joda.time.Period
import org.joda.time.PeriodType
import org.joda.time.format.PeriodFormatterBuilder

data class Quest(
	val id: String,
	val title: String,
	val subtitle: String,
	val location: Location,
	val instructions: String?,
	val radius: Long,
	var prizes: MutableList<Prize>,
	val type: QuestTypeModel,
	val startDate: DateTime,
	val endDate: DateTime,
	val hasEnded: Boolean,
	val rechargeCompletion: DateTime?,
	val rechargeTimeHours: Int?,
	val tokens: MutableList<QuestToken>,
	val isJoined: Boolean,
	val contributionsProgress: Int?,
) : Parcelable
{

	val tokenCount: Int
		get() = tokens.size

	// Hidden quests show only unexpired tokens that are already found or discoverable from
	// userLocation; with a null location only found ones remain. Every other type gets the full
	// list.
	fun getTokensForMap(userLocation: LatLng? = null) = when (type.type)
	{
		QuestType.HIDDEN -> {
			tokens.filter {
				!it.hasExpired && ((userLocation != null && it.isDiscoverableFrom(userLocation)) || it.isFound)
			}
		}
		else -> tokens
	}

	private val visibleTokens: List<QuestToken> get() = tokens.filter { !it.hasExpired && it.isFound }
	// The filter checks only the quest's rechargeCompletion, so this yields every token once
	// recharging is finished or was never set, and an empty list otherwise.
	private val rechargeableTokens: List<QuestToken> get() = tokens.filter { rechargeCompletion == null || rechargeCompletion.isBeforeNow }
	private val remainingTokens: List<QuestToken> get() = tokens.filter { !it.hasExpired && !it.isFound }
	val foundTokens: List<QuestToken> get() = tokens.filter { it.isFound }
	val beaconTokens: List<QuestToken> get() = tokens.filter { !it.hasExpired && it.beacon != null }

	val isAutomatedCollection get() = automatedCollectionQuests.contains(type.type)

	val isRecharging get() = rechargeCompletion != null && rechargeCompletion.isAfterNow
	// A quest with no rechargeCompletion counts as recharged.
	val hasRecharged get() = rechargeCompletion?.isBeforeNow ?: true

	val isOver get() = hasEnded || endDate.isBeforeNow

	// Crowd, trigger and trivia quests use all tokens, recharge quests use rechargeableTokens, and
	// the rest use the unexpired, unfound tokens.
	val tokensForQuestType get() = when (type.type)
	{
		QuestType.CROWD, QuestType.TRIGGER, QuestType.TRIVIA -> tokens
		QuestType.RECHARGE -> rechargeableTokens
		else -> remainingTokens
	}

	val timeLeft: String
		get()
		{
			// The dayTime period type keeps the whole span in days, hours and minutes. For
			// example, 1 day 2 hours 5 minutes left prints as "1:2:5", because zeros are printed
			// but values are not padded.
			val duration = Period(DateTime.now(), endDate, PeriodType.dayTime())
			return duration.toString(
				PeriodFormatterBuilder()
					.printZeroAlways()
					.appendDays()
					.appendSeparator(":")
					.printZeroAlways()
					.appendHours()
					.appendSeparator(":")
					.printZeroAlways()
					.appendMinutes()
					.toFormatter()
			)
		}

	val rechargeCooldown: String
		get()
		{
			// Time from now until rechargeCompletion, printed as hours:minutes:seconds.
			val duration = Period(
				DateTime.now().millis,
				rechargeCompletion?.millis ?: 0L,
				PeriodType.dayTime()
			)
			return duration.toString(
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
		}

	
	override fun describeContents(): Int
	{
		return 0
	}
	
	// The field order here is a contract with Creator.createFromParcel, so any reordering or
	// insertion must be made in both places.
	override fun writeToParcel(parcel: Parcel, flags: Int)
	{
		parcel.writeString(id)
		parcel.writeString(title)
		parcel.writeString(subtitle)
		location.writeToParcel(parcel, 0)
		parcel.writeString(instructions)
		parcel.writeLong(radius)
		
		// The size prefix tells the reader how many Prize records follow.
		parcel.writeInt(prizes.size)
		for (prize in prizes)
		{
			prize.writeToParcel(parcel, 0)
		}
		
		type.writeToParcel(parcel, 0)
		
		parcel.writeSerializable(startDate)
		parcel.writeSerializable(endDate)
		
		// Booleans are stored as 1 or 0 ints and read back as nonzero checks.
		parcel.writeInt(if (hasEnded) 1 else 0)
		parcel.writeSerializable(rechargeCompletion)
		
		// A presence flag comes before the value so that null can be told apart from 0.
		if (rechargeTimeHours != null)
		{
			parcel.writeInt(1)
			parcel.writeInt(rechargeTimeHours)
		}
		else
		{
			parcel.writeInt(0)
		}
		
		parcel.writeInt(tokens.size)
		
		for (token in tokens)
		{
			token.writeToParcel(parcel, 0)
		}

		parcel.writeInt(if (isJoined) 1 else 0)

		if (contributionsProgress != null)
		{
			parcel.writeInt(1)
			parcel.writeInt(contributionsProgress)
		}
		else
		{
			parcel.writeInt(0)
		}
	}
	
	class Creator : Parcelable.Creator<Quest>
	{
		override fun createFromParcel(parcel: Parcel): Quest
		{
			// These reads assume non-null strings, which holds because the matching fields are
			// non-null when written.
			val id = parcel.readString()!!
			val title = parcel.readString()!!
			val subtitle = parcel.readString()!!
			val location = Location.CREATOR.createFromParcel(parcel)
			val instructions = parcel.readString()
			val radius = parcel.readLong()
			
			val prizeCount = parcel.readInt()
			val prizes = mutableListOf<Prize>()
			repeat(prizeCount) {
				val prize = Prize.CREATOR.createFromParcel(parcel)
				prizes.add(prize)
			}
			
			val type = QuestTypeModel.CREATOR.createFromParcel(parcel)
			
			// Joda DateTime is Serializable, so it is read back with readSerializable and cast.
			val startDate = parcel.readSerializable() as DateTime
			val endDate = parcel.readSerializable() as DateTime
			
			val hasEnded = parcel.readInt() != 0
			
			val rechargeCompletion = parcel.readSerializable() as DateTime?
			var rechargeTimeHours: Int? = null
			
			if (parcel.readInt() != 0)
			{
				rechargeTimeHours = parcel.readInt()
			}
			
			val tokenCount = parcel.readInt()
			val tokens = mutableListOf<QuestToken>()
			repeat(tokenCount) {
				val token = QuestToken.CREATOR.createFromParcel(parcel)
				tokens.add(token)
			}

			val isJoined = parcel.readInt() != 0

			var contributionsProgress: Int? = null

			if (parcel.readInt() != 0)
			{
				contributionsProgress = parcel.readInt()
			}

			return Quest(
				id, title, subtitle, location, instructions, radius, prizes, type,
				startDate, endDate, hasEnded, rechargeCompletion, rechargeTimeHours, tokens, isJoined, contributionsProgress
			)
		}
		
		override fun newArray(size: Int): Array<Quest?> = arrayOfNulls(size)
	}
	
	companion object
	{
		
		// JvmField exposes CREATOR as the static field that the Android Parcelable framework looks
		// up.
		@JvmField
		@Suppress("unused")
		val CREATOR: Parcelable.Creator<Quest> = Creator()
	}
}
