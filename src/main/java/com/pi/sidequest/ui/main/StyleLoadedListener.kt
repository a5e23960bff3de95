/*
 * Sets up the map once its style has loaded: it caps the frame rate, creates the fill and symbol
 * managers if the activity has none, and registers four token marker images per quest type, keyed
 * by their resource IDs as strings. The height of the collected crowd marker is stored as
 * markerHeight and used to lift the token details view above a marker. A symbol click finds the
 * quest and token behind the symbol, opens the details view and, by quest type and distance, shows
 * a toast or collects the token. A map click closes the view unless the flag set by a symbol click
 * is up, and camera moves re-anchor both overlays.
 */
package com.pi.sidequest.ui.main

import android.view.View.MeasureSpec
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.plugins.annotation.FillManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.pi.general.show
import com.pi.sidequest.R
import com.pi.sidequest.core.enumerations.QuestType
import com.pi.sidequest.core.models.QuestTypeModel
import com.pi.sidequest.core.utils.latLng
import kotlinx.android.synthetic.main.activity_main.*

internal class StyleLoadedListener(private val callback: InitMapCallback, private val map: MapboxMap) : Style.OnStyleLoaded {
    override fun onStyleLoaded(style: Style) {
        callback.activity.mapView.setMaximumFps(30)

        // The managers live on the activity and are only created when absent, so a later call
        // reuses the existing ones rather than stacking new managers on the same map view.
        if (callback.activity.fillManager == null)
            callback.activity.fillManager = FillManager(callback.activity.mvMap, map, style)
        if (callback.activity.symbolManager == null)
            callback.activity.symbolManager = SymbolManager(callback.activity.mvMap, map, style).apply {
                iconAllowOverlap = true
                setTextAllowOverlap(true)
                setTextIgnorePlacement(true)
                setTextTranslate(MainActivity.DEFAULT_TEXT_TRANSLATE)
            }

        // Each image name is the drawable resource ID as a string, so symbols must use that same
        // string as their icon image.
        QuestType.values().forEach {
            QuestTypeModel.create(it).let {
                style.addImage(
                    it.tokenMarkerCollected.toString(),
                    AppCompatResources.getDrawable(callback.activity, it.tokenMarkerCollected)!!.toBitmap()
                )
                style.addImage(
                    it.tokenMarkerUncollected.toString(),
                    AppCompatResources.getDrawable(callback.activity, it.tokenMarkerUncollected)!!.toBitmap()
                )
                style.addImage(
                    it.tokenMarkerCollectedNonactive.toString(),
                    AppCompatResources.getDrawable(callback.activity, it.tokenMarkerCollectedNonactive)!!.toBitmap()
                )
                style.addImage(
                    it.tokenMarkerUncollectedNonactive.toString(),
                    AppCompatResources.getDrawable(callback.activity, it.tokenMarkerUncollectedNonactive)!!.toBitmap()
                )
            }

        }
        // Falls back to 0 if the image is absent, which puts the bottom of the details view right
        // on the token point.
        callback.activity.markerHeight = style.getImage(QuestTypeModel.create(QuestType.CROWD).tokenMarkerCollected.toString())?.height?: 0

        callback.activity.symbolManager?.addClickListener {
            if (it == null)
                return@addClickListener

            // tokenMarkers holds triples of quest id, token id and symbol id; a clicked symbol
            // with no matching triple makes the !! throw.
            val relation = callback.activity.tokenMarkers.firstOrNull { marker -> marker.third == it.id }!!
            val tokenID = relation.second
            val quest =
                callback.activity.repository.quests.values.firstOrNull { quest -> quest.id == relation.first }

            // Any open details view is cleared before being refilled for the clicked token.
            callback.activity.clearTokenInfoWindow(false)

            quest?.let { quest ->
                quest.tokens?.firstOrNull { token -> token.id == tokenID }?.let { token ->
                    callback.activity.tdvTokenDetails.setTitle(token.title)
                    callback.activity.tdvTokenDetails.latLng =
                        LatLng(token.location.latitude.toDouble(), token.location.longitude.toDouble())

                    callback.activity.tdvTokenDetails.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
                    callback.activity.tdvTokenDetails.show()

                    val point = map.projection.toScreenLocation(callback.activity.tdvTokenDetails.latLng!!)
                    // Example: a view 200 px wide and 80 px high, markerHeight 60 and a point at
                    // (500, 900) give a translation of (400, 760), centred horizontally and
                    // sitting above the marker.
                    callback.activity.tdvTokenDetails.translationX = point.x - callback.activity.tdvTokenDetails.measuredWidth/2
                    callback.activity.tdvTokenDetails.translationY = point.y - callback.activity.tdvTokenDetails.measuredHeight - callback.activity.markerHeight

                    // Distance is in metres, measured from the clicked symbol to the last user
                    // location; with no location yet, nothing is in range.
                    val isInRange = callback.activity.userLocation?.latLng()?.let { location -> it.latLng.distanceTo(location) < token.radius } ?: false

                    // Branches are tried in order, so TRIGGER, CROWD and TRIVIA always end in a
                    // toast, even for found tokens; the found check only applies to the other
                    // types.
                    when {
                        listOf(QuestType.TRIGGER, QuestType.CROWD).contains(quest.type.type) && isInRange ->
                            callback.activity.showToast(R.string.notif_trigger_in)

                        listOf(QuestType.TRIGGER, QuestType.CROWD).contains(quest.type.type) && !isInRange ->
                            callback.activity.showToast(R.string.notif_trigger_out)

                        listOf(QuestType.TRIVIA).contains(quest.type.type) && isInRange ->
                            callback.activity.showToast(R.string.notif_trivia_in)

                        listOf(QuestType.TRIVIA).contains(quest.type.type) && !isInRange ->
                            callback.activity.showToast(R.string.notif_trivia_out)

                        // A found RECHARGE token can be collected again once its quest has
                        // recharged and the user is in range; found tokens of any other type only
                        // get the already-collected toast.
                        token.isFound -> {
                            when {
                                quest.type.type == QuestType.RECHARGE && quest.isRecharging && isInRange ->
                                    callback.activity.showToast(R.string.notif_come_back_again)

                                quest.type.type == QuestType.RECHARGE && quest.hasRecharged && isInRange ->
                                    callback.activity.collectToken(tokenID.toString(), quest.id)

                                else ->
                                    callback.activity.showToast(R.string.notif_already_collected)
                            }
                        }

                        // EVENT tokens must also be active; out of range they fall through to the
                        // out-of-range toast below.
                        quest.type.type == QuestType.EVENT && token.isActive && isInRange ->
                            callback.activity.collectToken(tokenID.toString(), quest.id)

                        quest.type.type == QuestType.EVENT && !token.isActive && isInRange ->
                            callback.activity.showToast(R.string.notif_not_active)

                        quest.type.type == QuestType.RECHARGE && quest.isRecharging && isInRange ->
                            callback.activity.showToast(R.string.notif_come_back_again)

                        // HIDDEN is collected in range but gets no toast out of range, while TRAIL
                        // gets the out-of-range toast but is never collected here.
                        listOf(QuestType.LOCATION, QuestType.TRAFFIC, QuestType.RECHARGE, QuestType.HIDDEN).contains(quest.type.type) && isInRange ->
                            callback.activity.collectToken(tokenID.toString(), quest.id)

                        listOf(QuestType.LOCATION, QuestType.TRAFFIC, QuestType.TRAIL, QuestType.RECHARGE, QuestType.EVENT).contains(quest.type.type) && !isInRange ->
                            callback.activity.showToast(R.string.notif_out_of_range_token)
                        else -> Unit
                    }
                }
            }

            // Lets the map click listener skip clearing the details view once, after which it
            // resets the flag.
            callback.activity.previouslySelectedToken = true

            // A token of a different quest makes that quest active and shows the countdown and
            // counter views; the same quest or no quest leaves them as they are.
            if (quest != null && quest != callback.activity.repository.activeQuest) {
                callback.activity.repository.activeQuest = quest

                callback.activity.clCountdownContainer.show()
                callback.activity.clCounter.show()
            }
        }

        map.addOnMapClickListener {
            if (!callback.activity.previouslySelectedToken)
                callback.activity.clearTokenInfoWindow(true)

            callback.activity.previouslySelectedToken = false
            // Returning true marks the map click as handled.
            true
        }

        // Keeps the user marker and the token details anchored to their map positions
        map.addOnCameraMoveListener {
            // With no stored location, neither overlay is repositioned, and that includes the
            // token details view.
            callback.activity.userLocation?.let {
                val point = map.projection.toScreenLocation(LatLng(it.latitude, it.longitude))
                callback.activity.lavUser.translationX = point.x - callback.activity.lavUser.measuredWidth/2
                callback.activity.lavUser.translationY = point.y - callback.activity.lavUser.measuredHeight/2

                callback.activity.tdvTokenDetails?.latLng?.let {
                    val point = map.projection.toScreenLocation(it)
                    callback.activity.tdvTokenDetails.translationX = point.x - callback.activity.tdvTokenDetails.measuredWidth/2
                    callback.activity.tdvTokenDetails.translationY = point.y - callback.activity.tdvTokenDetails.measuredHeight - callback.activity.markerHeight
                }
            }
        }
    }
}
