/*
 * A prize as the API returns it, with snake_case JSON keys mapped through SerializedName. Dates
 * are parsed by the DateTime adapter in NetworkInstance.GSON. Gson does not enforce Kotlin
 * nullability, so a non-null field can still hold null when its key is missing.
 */
package com.pi.sidequest.core.network.models

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

data class PrizeModel(
    val id: String,
    val name: String,
    val type: Int,
    val amount: Int,
    val details: String,
    val vendor: String,
    val entries: Int,
    @SerializedName("redemption_code") val redemptionCode: String,
    @SerializedName("redemption_qr_code") val qrCode: String,
    @SerializedName("expiration_date") val expirationDate: DateTime?,
    @SerializedName("is_winner") val isWinner: Boolean,
    @SerializedName("is_redeemed") var isRedeemed: Boolean,
    @SerializedName("raffle_draw_date") val drawDate: DateTime?,
    @SerializedName("instant_odds_of_winning") val oddsOfWinning: String?,
    @SerializedName("contribution_target") val contributionTarget: Int?
)
