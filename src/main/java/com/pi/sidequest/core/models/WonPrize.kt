/*
 * Holds a prize the user has won and moves it between Android parcels and Gson-mapped JSON, whose
 * snake_case keys are named by @SerializedName. Parcel writes and reads follow one fixed field
 * order, and the expiration DateTime travels as a Serializable. The expiry helpers compare
 * expirationDate with the current time. equals and hashCode are written by hand over all eight
 * fields.
 */
package com.pi.sidequest.core.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import org.joda.time.DateTime

data class WonPrize(
    val id: Int,
    val name: String,
    val details: String,
    val vendor: String,
    @SerializedName("expiration_date")
    val expirationDate: DateTime,
    @SerializedName("is_redeemed")
    val isRedeemed: Boolean,
    @SerializedName("redemption_code")
    val redemptionCode: String,
    @SerializedName("redemption_qr_code")
    val redemptionQRCode: String?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WonPrize> =
            object : Parcelable.Creator<WonPrize> {
                // Mirrors writeToParcel's order. Only redemptionQRCode may come back null; the
                // other strings throw if absent.
                override fun createFromParcel(source: Parcel): WonPrize {
                    return WonPrize(
                        source.readInt(),
                        source.readString()!!,
                        source.readString()!!,
                        source.readString()!!,
                        source.readSerializable() as DateTime,
                        source.readInt() != 0,
                        source.readString()!!,
                        source.readString()
                    )
                }

                override fun newArray(size: Int): Array<WonPrize?> = arrayOfNulls(size)
            }
    }

    /**
     * True when the expiration moment is now or already past.
     */
    val expired get() = !expirationDate.isAfterNow

    /**
     * True only when expiration is strictly in the future and less than 72 hours away. For
     * example, expiry 48 h ahead gives true, 80 h ahead gives false, and an expiry in the past
     * gives false.
     */
    fun expiresSoon() =
        DateTime().run {
            val threeDaysFromNow = plusHours(72)
            this.isBefore(expirationDate)
                    && threeDaysFromNow.isAfter(expirationDate)
        }

    override fun describeContents() = 0

    /**
     * Reference identity short-circuits, and otherwise every field must match, including a null QR
     * code on both sides.
     */
    override fun equals(other: Any?): Boolean = this === other || (other is WonPrize
            && id == other.id
            && name == other.name
            && details == other.details
            && vendor == other.vendor
            && expirationDate == other.expirationDate
            && isRedeemed == other.isRedeemed
            && redemptionCode == other.redemptionCode
            && redemptionQRCode == other.redemptionQRCode)

    /**
     * Combines the same fields that equals compares, with multiplier 31. isRedeemed counts as 1 or
     * 0 and a null QR code counts as 0, which keeps the hash consistent with equals.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + details.hashCode()
        result = 31 * result + vendor.hashCode()
        result = 31 * result + expirationDate.hashCode()
        result = 31 * result + (if (isRedeemed) 1 else 0)
        result = 31 * result + redemptionCode.hashCode()
        result = 31 * result + (redemptionQRCode?.hashCode() ?: 0)
        return result
    }


    /**
     * isRedeemed is written as an int 1 or 0 because createFromParcel decodes it with != 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(details)
        parcel.writeString(vendor)
        parcel.writeSerializable(expirationDate)
        parcel.writeInt(if (isRedeemed) 1 else 0)
        parcel.writeString(redemptionCode)
        parcel.writeString(redemptionQRCode)
    }
}
