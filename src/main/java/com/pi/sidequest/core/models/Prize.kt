/*
 * Holds one prize's data, derives its draw, expiry, claim and redemption status, and passes it
 * between Android components as a Parcel. The private Parcel constructor must read fields in
 * exactly the order writeToParcel writes them, and CREATOR calls that constructor. claimable asks
 * the shared repository through ServiceContainer each time it is read.
 */
package com.pi.sidequest.core.models

import android.os.Parcel
import android.os.Parcelable
import com.pi.ioc.servicecontainer.ServiceContainer
import com.pi.sidequest.core.enumerations.PrizeType
import com.pi.sidequest.core.repositories.SidequestRepository
import org.joda.time.DateTime

data class Prize(val id: String,
                 val name: String,
                 val type: PrizeType,
                 val amount: Int,
                 val vendor: String,
                 val details: String,
                 val redemptionCode: String?,
                 val qrCode: String?,
                 val expirationDate: DateTime?,
                 var isWinner: Boolean,
                 var isRedeemed: Boolean,
                 val drawDate: DateTime?,
                 val oddsOfWinning: String?,
                 val contributionTarget: Int?

) : Parcelable {

    /**
     * The type travels as its enum name, so valueOf rebuilds it and throws if the name is unknown.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        PrizeType.valueOf(parcel.readString()),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readSerializable() as DateTime?,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readSerializable() as DateTime?,
        parcel.readString(),
        // a leading flag tells whether a contribution target follows
        if (parcel.readInt() != 0) parcel.readInt() else null
    )



    /**
     * Counts as drawn only a full day after drawDate, so a noon Monday draw reads true only after
     * noon Tuesday; without a draw date it is false.
     */
    fun hasRaffleBeenDrawn() : Boolean {
        if(drawDate !== null) {
            val drawDatePlusOneDay = drawDate.plusDays(1)
            return drawDatePlusOneDay.isBeforeNow
        }
        else return  false
    }



    /**
     * Expired once the expiration moment is now or past; a null expirationDate never expires.
     */
    val expired get() : Boolean {
        return this.expirationDate != null && !this.expirationDate.isAfterNow
    }


    /**
     * True when no entry in the repository's claimedPrizes equals this id, so the answer can
     * change between reads.
     */
    val claimable get() :Boolean {
        val claimedPrizes = ServiceContainer.get(SidequestRepository::class.java).claimedPrizes
        return claimedPrizes.firstOrNull{ it == this.id } == null
    }

    /**
     * Only a won, unexpired prize not yet marked redeemed counts.
     */
    val isUnredeemed : Boolean get() {
        return isWinner && !expired && !isRedeemed
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(type.name)
        parcel.writeInt(amount)
        parcel.writeString(vendor)
        parcel.writeString(details)
        parcel.writeString(redemptionCode)
        parcel.writeString(qrCode)
        parcel.writeSerializable(expirationDate)
        parcel.writeInt(if(isWinner) 1 else 0)
        parcel.writeInt(if(isRedeemed) 1 else 0)
        parcel.writeSerializable(drawDate)
        parcel.writeString(oddsOfWinning)
        // The 1 or 0 flag lets the reader know whether an int follows.
        parcel.writeInt(if(contributionTarget!= null) 1 else 0)
        if(contributionTarget!= null)parcel.writeInt(contributionTarget)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Prize> = object : Parcelable.Creator<Prize> {
            override fun createFromParcel(parcel: Parcel): Prize {
                return Prize(parcel)
            }

            override fun newArray(size: Int): Array<Prize?> {
                return arrayOfNulls(size)
            }
        }
    }

}
