/*
 * Runs the main map screen: it checks login, asks for location permissions, and only once they are
 * granted starts the quest location service and sets up the map through InitMapCallback. While
 * started, it stays bound to QuestLocationService, runs a render loop, and keeps token markers in
 * step with the repository's quests through addTokenMarker, updateTokenMarker and
 * deleteTokenMarker. Each marker is recorded in tokenMarkers as quest id, token id and symbol id.
 * Radius circles in tokenRadii are keyed by that same symbol id, so both collections must change
 * together with the symbol and fill managers. Header arrows cycle the active quest, side buttons
 * slide fragments over the map, and collectToken reports a collection to the server, marking the
 * token found first and undoing that on error.
 */
package com.pi.sidequest.ui.main

import android.Manifest
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garsaza.common.model.PermissionResult
import com.garsaza.livedatapermission.PermissionManager
import com.google.android.material.snackbar.Snackbar
import com.mapbox.android.core.location.LocationEngine
import com.mapbox.android.core.location.LocationEngineCallback
import com.mapbox.android.core.location.LocationEngineResult
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.plugins.annotation.Fill
import com.mapbox.mapboxsdk.plugins.annotation.FillOptions
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import com.mapbox.turf.TurfConstants
import com.mapbox.turf.TurfTransformation
import com.pi.general.hide
import com.pi.general.show
import com.pi.sidequest.R
import com.pi.sidequest.core.analytics.ScreenAnalytic
import com.pi.sidequest.core.enumerations.QuestType
import com.pi.sidequest.core.models.Quest
import com.pi.sidequest.core.models.QuestToken
import com.pi.sidequest.core.services.QuestLocationService
import com.pi.sidequest.ui.common.MapHeader
import com.pi.sidequest.ui.common.NotifiableButton
import com.pi.sidequest.ui.launch.LoginActivity
import com.pi.sidequest.ui.prizes.PrizeListFragment
import com.pi.sidequest.ui.progress.ProgressFragment
import com.pi.sidequest.ui.quest.QuestDetailsFragment
import com.pi.sidequest.ui.settings.SettingsFragment
import com.pi.sidequest.ui.tokens.TokenListFragment
import com.pi.sidequest.ui.trivia.TriviaListFragment
import java.util.Timer
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentSkipListSet
import kotlinx.coroutines.launch
import retrofit2.HttpException
import timber.log.Timber

/**
 * Implements PermissionManager.PermissionObserver; setupObserver below handles the outcome of the
 * location request made in onStart.
 */
class MainActivity : MapboxActivity(), PermissionManager.PermissionObserver {

    override fun getScreenNameForAnalytics() = ScreenAnalytic.MAP
    override fun getCoordinator() = findViewById<androidx.coordinatorlayout.widget.CoordinatorLayout>(R.id.coordinator)

    /**
     * Registered in onCreate for the action named by R.string.action_refresh and unregistered in
     * onDestroy. On any matching broadcast it only raises recentlyCollectedToken, whatever the
     * intent carries.
     */
    inner class BackgroundTokenCollectionReciever : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            recentlyCollectedToken = true
        }
    }
    companion object {
        const val EXTRA_REDEEMABLE_QUEST = "EXTRA_REDEEMABLE_QUEST"

        const val REQUEST_ID = 10
        private const val REQUEST_CODE_REDEEM = 5

        internal const val mapRenderingFequency = 133L
        private const val mapRenderingFPS = 30L
        const val EXTRA_USER_LOCATION = "extra.user_location"

        const val DEFAULT_ZOOM = 11.7


        val DEFAULT_TEXT_TRANSLATE = arrayOf(0F, 20F)
    }
    /**
     * Its updates are removed with callback in onDestroy, so any updates requested on it must use
     * this same callback.
     */
    internal var locationEngine: LocationEngine? = null
    internal val callback = MainActivityLocationCallback()
    /**
     * Saved in onSaveInstanceState and restored in onCreate under EXTRA_USER_LOCATION, so it
     * survives activity recreation.
     */
    internal var userLocation: Location? = null

    private lateinit var backgroundTokenCollectionReciever: BackgroundTokenCollectionReciever
    private lateinit var mService: QuestLocationService
    private var locationServiceIntent: Intent? = null
    /**
     * True only between onServiceConnected and either onServiceDisconnected or onStop. mService is
     * lateinit, so reading it before the first connection throws.
     */
    private var mBound: Boolean = false
    internal var markerHeight: Int = 0

    internal var previouslySelectedToken = false

    /**
     * Raised by a successful collectToken and by the background broadcast; nothing in this class
     * clears it.
     */
    internal var recentlyCollectedToken = false

    /*This will be the quest ID when the details popup is displayed*/
    internal var activeQuestDisplayed: String? = null
    /**
     * Toggled by the ivHideMarkers button; setMarkersToggleButton mirrors it in that button's
     * icon.
     */
    internal var hideTokens = false

    /**
     * Triple is questId to tokenId to symbol id
     */
    internal var tokenMarkers = ConcurrentSkipListSet(TokenMarkerComparator)

    /**
     * Radius circles drawn around token markers, keyed by symbol id
     */
    private var tokenRadii = HashMap<Long, Fill>()

    /**
     * Replaced on every setupCountdownTimer call, which cancels the old timer first; cancelled in
     * onDestroy.
     */
    internal var countDownTimer: Timer? = null

    /**
     * Also cancelled in onDestroy.
     */
    internal var rechargeCountdownTimer: Timer? = null

    /**
     * Serves the binding made in onStart and released in onStop. On connect it keeps the service
     * instance and clears all of the service's notification geofences.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            mBound = false
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast assumes the binder is QuestLocationService's LocalBinder; any other binder
            // throws ClassCastException.
            val binder = service as QuestLocationService.LocalBinder
            mService = binder.service
            mService.removeAllNotificationGeofences()
            mBound = true
        }
    }

    inner class MainActivityLocationCallback : LocationEngineCallback<LocationEngineResult> {
        val activity get() = this@MainActivity

        override fun onSuccess(result: LocationEngineResult?) {
            // getMapAsync holds the work until the map is ready; the result, which may be null,
            // travels with it inside LocationMapReadyCallback.
            mapView.getMapAsync(LocationMapReadyCallback(this , result))
        }

        override fun onFailure(exception: Exception) {
            Timber.e(exception)
            showError(R.string.error_no_location)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mapView = findViewById(R.id.mvMap)
        // Only a recreated activity gets a location back; a fresh start leaves userLocation null
        // here.
        if (savedInstanceState != null) {
            userLocation = savedInstanceState.get(EXTRA_USER_LOCATION) as Location?
        }
        backgroundTokenCollectionReciever = BackgroundTokenCollectionReciever()
        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(backgroundTokenCollectionReciever, IntentFilter(getString(R.string.action_refresh)))
        initUi()
    }

    override fun onStart() {
        super.onStart()
        if (!userManager.isLoggedIn()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
        // Launched rather than called, so onStart returns without waiting for onStartCoroutine.
        launch {
            onStartCoroutine()
        }
        // From Android 10 (Q) on, background location is a separate permission, so it is requested
        // together with fine location. The result arrives in setupObserver.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PermissionManager
                .requestPermissions(
                    this,
                    REQUEST_ID,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                )
        } else {
            PermissionManager
                .requestPermissions(
                    this,
                    REQUEST_ID,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
        }

        // Bound on every start and unbound in onStop, which keeps the bind and unbind calls
        // balanced.
        Intent(this, QuestLocationService::class.java).also { intent ->
            bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }
        // Starts a new RenderPipeline loop on each onStart.
        initRenderPipeline()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // When the redeem screen returns, the redeemable quest extra is dropped from this
            // activity's intent whatever the result code.
            REQUEST_CODE_REDEEM -> {
                intent.removeExtra(EXTRA_REDEEMABLE_QUEST)
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(EXTRA_USER_LOCATION, userLocation)
    }



    override fun onStop() {
        super.onStop()
        // mBound is cleared by hand because onServiceDisconnected is not called for a normal
        // unbind.
        unbindService(connection)
        mBound = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops location updates to callback and cancels both timers, whose threads keep running
        // until cancelled.
        locationEngine?.removeLocationUpdates(callback)
        unregisterReceiver(backgroundTokenCollectionReciever)
        countDownTimer?.cancel()
        rechargeCountdownTimer?.cancel()
    }

    private fun initUi() {
        // The loading overlay is visible from the start; collectToken hides it when it finishes.
        findViewById<FrameLayout>(R.id.vLoading).show()
        val medallionsAdapter = MedallionsAdapter(this)
        findViewById<RecyclerView>(R.id.rvMedallions).apply {
            // stackFromEnd makes the medallion list fill from the bottom of the view.
            layoutManager = LinearLayoutManager(this@MainActivity).apply {
            stackFromEnd = true }
            adapter = medallionsAdapter }
        findViewById<NotifiableButton>(R.id.bSettings).setOnClickListener {
            showFragmentSlide(SettingsFragment(), R.id.flContent)
            // bringToFront raises the fragment container above its siblings, so the slid-in
            // fragment draws over the map.
            findViewById<FrameLayout>(R.id.flContent).bringToFront()
        }
        findViewById<NotifiableButton>(R.id.bPrizes).setOnClickListener {
            showFragmentSlide(PrizeListFragment(), R.id.flContent)
            findViewById<FrameLayout>(R.id.flContent).bringToFront()
        }
        findViewById<NotifiableButton>(R.id.bProgress).setOnClickListener {
            showFragmentSlide(ProgressFragment(), R.id.flContent)
            findViewById<FrameLayout>(R.id.flContent).bringToFront()
        }
        findViewById<ConstraintLayout>(R.id.clCounter).setOnClickListener {
            // Needs an active quest, because the !! throws if none is set. Trivia quests open the
            // trivia list and every other type opens the token list.
            when (repository.activeQuest!!.type.type) {
                QuestType.TRIVIA -> showFragmentSlide(TriviaListFragment(), R.id.flContent)
                else -> showFragmentSlide(TokenListFragment(), R.id.flContent)
            }
            findViewById<FrameLayout>(R.id.flContent).bringToFront()
        }

        findViewById<MapHeader>(R.id.clHeader).setLeftOnClickListener {
            // The left arrow steps back and the right arrow steps forward; both wrap at the ends.
            iterateThroughQuests(false)
        }
        findViewById<MapHeader>(R.id.clHeader).setRightOnClickListener {
            iterateThroughQuests(true)
        }
        findViewById<MapHeader>(R.id.clHeader).setHeaderOnCLickListener {
            // Shows details for the active quest only, which must also be set here.
            openQuestDetails(listOf(repository.activeQuest!!))
        }
        findViewById<AppCompatImageView>(R.id.ivTarget).setOnClickListener(InitUiClickListener(this))
        findViewById<AppCompatImageView>(R.id.ivHideMarkers).setOnClickListener {
            hideTokens = !hideTokens
            setMarkersToggleButton()
        }
        // Sets the icon once at start so it matches the initial hideTokens value of false.
        setMarkersToggleButton()
    }

    /**
     * Called only from setupObserver, after the permissions are granted.
     */
    private fun initMap() = mapContext(InitMapCallback(this))
    private fun initRenderPipeline() = launch { RenderPipeline(this@MainActivity).renderLoop() }

    /**
     * Searches the markers of all quests by token id alone.
     */
    internal fun tokenMarkerExists(tokenId: Int): Boolean {
        return tokenMarkers.any { it.second == tokenId }
    }

    /**
     * Also true when no details popup is shown and no quest is active, since both sides are null
     * then.
     */
    internal fun isActiveQuest(): Boolean {
        return activeQuestDisplayed == repository.activeQuest?.id
    }

    /**
     * Does nothing unless this token has a marker and the symbol manager exists. The radius circle
     * follows the active quest: it is drawn when the token's quest is active and has none yet, and
     * removed when the quest is not active but still has one. The icon is then refreshed by
     * tokenSymbolState.
     */
    internal fun updateTokenMarker(token: QuestToken, quest: Quest) {
        tokenMarkers.firstOrNull { it.second == token.id }?.let { questTokenTriplet ->
            symbolManager?.let { symbolManager ->
                if (repository.activeQuest?.id == quest.id && !tokenRadii.containsKey(questTokenTriplet.third)) {
                    // drawRadii returns null without a fill manager, which leaves no entry, so a
                    // later call tries again.
                    drawRadii(token.location, token.radius.toDouble())?.let { fill ->
                        tokenRadii[tokenMarkers.first { it.second == token
                            .id}.third] = fill
                    }
                } else if (repository.activeQuest?.id != quest.id && tokenRadii.containsKey(questTokenTriplet.third)) {
                    // The symbol is looked up by the stored symbol id, and its fill is deleted
                    // from the map before the map entry is dropped.
                    symbolManager.annotations?.let { annotations ->
                        annotations[questTokenTriplet.third]?.let { symbol ->
                            tokenRadii[symbol.id]?.let { fill ->
                                fillManager?.delete(fill)
                                tokenRadii.remove(symbol.id)
                            }
                        }
                    }
                }
                // Rewrites the icon image and size on the existing symbol; update pushes the
                // change to the map.
                val symbol = symbolManager.annotations[questTokenTriplet.third]?.apply {
                    iconImage = tokenSymbolState(token, quest)
                    iconSize = 1F
                }
                symbolManager.update(symbol)
            }
        }
    }
    /**
     * Takes either a known triple or a token to look up by id; with neither, nothing happens. The
     * marker leaves tokenMarkers only if its symbol is still among the manager's annotations, and
     * any radius fill is removed with it.
     */
    internal fun deleteTokenMarker(token: QuestToken? = null, triple: Triple<String, Int, Long>? = null){
            (triple ?: tokenMarkers.firstOrNull { token != null && it.second == token.id })?.let { targetMarker ->
            symbolManager?.let { symbolManager ->

                symbolManager.annotations?.let { annotations ->
                    annotations[targetMarker.third]?.let { symbol ->
                        tokenRadii[symbol.id]?.let { fill ->
                            fillManager?.delete(fill)
                            tokenRadii.remove(symbol.id)
                        }
                        this.symbolManager?.delete(symbol)
                        tokenMarkers.remove(targetMarker)
                    }
                }
            }
        }
    }

    /**
     * A marker is recorded only if the symbol manager exists and creates a symbol. Only tokens of
     * the active quest get a radius circle, keyed by the new symbol id.
     */
    internal fun addTokenMarker(token: QuestToken, quest: Quest) {
        symbolManager?.let { symbolManager ->
            val newMarkerId = symbolManager.create(tokenSymbolOptions(token, quest))?.id ?: return
            // ConcurrentSkipListSet ignores the add when TokenMarkerComparator finds an equal
            // element already present.
            tokenMarkers.add(Triple(quest.id, token.id, newMarkerId))
            if (repository.activeQuest?.id == quest.id) {
                drawRadii(token.location, token.radius.toDouble())?.let { fill ->
                    val id = tokenMarkers.firstOrNull { it.second == token.id}?.third
                    id?.let {
                        tokenRadii[id] = fill
                    }
                }
            }
        }
    }

    /**
     * Expects a non-empty list, because first() throws on an empty one. The first quest's title
     * names the back stack entry, and the fragment enters from the top with no exit animation,
     * replacing whatever is in flContent.
     */
    fun openQuestDetails(quests: List<Quest>) {
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.enter_from_top, 0).addToBackStack(quests.first().title)
            val targetFragment = QuestDetailsFragment.newInstance(quests)
            replace(R.id.flContent, targetFragment).commit()
        }
    }

    /**
     * CountdownTimerTask runs at once and then every 1000 ms on the Timer's own background thread,
     * not the main thread. The false flag makes that thread non-daemon.
     */
    internal fun setupCountdownTimer(quest: Quest) {
        countDownTimer?.cancel()
        countDownTimer =
            Timer("questCountdown", false).apply {
                scheduleAtFixedRate(CountdownTimerTask(this@MainActivity, quest), 0L, 1000L)
            }
    }

    /**
     * Changes the current quest to the next or previous quest in the list, wrapping around at the ends
     */
    private fun iterateThroughQuests(next: Boolean) {
        // With no joined quest left there is nothing to move to.
        if (repository.joinedQuests.isEmpty()) return
        // indexOf gives -1 when the active quest is not in the list. Next then lands on 0, and
        // previous lands on -2, which wraps to the last index.
        var targetIndex = if (next) {
            repository.joinedQuests.indexOf(repository.activeQuest) + 1
        } else {
            repository.joinedQuests.indexOf(repository.activeQuest) - 1
        }

        // With three quests and the active one at index 2, next gives 3, which is above lastIndex
        // 2, so it wraps to 0. Previous from index 0 gives -1, which wraps to 2.
        targetIndex = if (next) {
            when {
                targetIndex > repository.joinedQuests.lastIndex -> {
                    0
                }
                else -> {
                    targetIndex
                }
            }
        } else {
            when {
                targetIndex < 0 -> {
                    repository.joinedQuests.lastIndex
                }
                else -> {
                    targetIndex
                }
            }
        }
        // Setting activeQuest on the repository is the only effect of this method.
        repository.activeQuest = repository.joinedQuests[targetIndex]
    }

    /**
     * Used for denied, permanently denied and rationale results alike. The indefinite snackbar
     * stays up, and its OK action opens this app's details page in system settings.
     */
    private fun showNecessaryPermissionDeniedError() {
        showSnackbar(
            getString(R.string.error_permissions_location),
            Snackbar.LENGTH_INDEFINITE,
            View.OnClickListener {
                openSettings()
            },
            getString(android.R.string.ok)
        )
    }

    private fun openSettings() {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", packageName, null)
        )
        startActivity(intent)
    }

    override fun setupObserver(permissionResultLiveData: LiveData<PermissionResult>) {
        permissionResultLiveData.observe(this, Observer { result ->
            when (result) {
                is PermissionResult.PermissionGranted -> {
                    // The service is started as well as bound, so it keeps running after the
                    // binding is released in onStop.
                    locationServiceIntent =
                        Intent(this, QuestLocationService::class.java)
                    startService(locationServiceIntent)
                    initMap()
                }
                is PermissionResult.PermissionDenied -> {
                    showNecessaryPermissionDeniedError()
                }
                is PermissionResult.PermissionDeniedPermanently -> {
                    showNecessaryPermissionDeniedError()
                }
                is PermissionResult.ShowRational -> {
                    showNecessaryPermissionDeniedError()
                }
            }
        })
    }

    private fun setMarkersToggleButton() {
        if (hideTokens){
            findViewById<AppCompatImageView>(R.id.ivHideMarkers).setImageDrawable(resources.getDrawable(R.drawable.ic_eye_disabled, null))
        } else {
            findViewById<AppCompatImageView>(R.id.ivHideMarkers).setImageDrawable(resources.getDrawable(R.drawable.ic_eye_enabled, null))
        }
    }

    /**
     * Places the symbol at the token's coordinates. The y offset of -14 moves the icon up above
     * the point, and the image name comes from tokenSymbolState.
     */
    private fun tokenSymbolOptions(token: QuestToken, quest: Quest): SymbolOptions =
                                SymbolOptions()
                                    .withLatLng(LatLng(token.location.latitude.toDouble(), token.location.longitude.toDouble()))
                                    .withIconOffset(arrayOf(0F, -14F))
                                    .withIconImage(tokenSymbolState(token, quest))
                                    .withIconSize(1F)

    /**
     * Picks an icon name from the quest type by collected state and by whether the quest is
     * active. A recharge quest whose rechargeCompletion is still ahead shows collected icons even
     * for unfound tokens. Once that time has passed, tokens of the active recharge quest show as
     * uncollected even if found. For example, an active recharge quest ending in an hour with an
     * unfound token gives tokenMarkerCollected.
     */
    private fun tokenSymbolState(token: QuestToken, quest: Quest) : String {
        return when {
            quest.id == repository.activeQuest
                ?.id && quest.type.type == QuestType.RECHARGE                                                                                       && quest.rechargeCompletion?.isAfterNow == true ->
                quest.type.tokenMarkerCollected.toString()
            quest.id != repository.activeQuest?.id && quest.type.type == QuestType.RECHARGE  && quest.rechargeCompletion?.isAfterNow == true ->
                quest.type.tokenMarkerCollectedNonactive.toString()
            quest.id == repository.activeQuest?.id && quest.type.type == QuestType.RECHARGE  && quest.rechargeCompletion?.isBeforeNow == true ->
                quest.type.tokenMarkerUncollected.toString()
            // Reached by non-recharge quests, by recharge quests with no completion time, and by a
            // non-active recharge quest whose completion has passed.
            token.isFound -> when (quest.id) {
                repository.activeQuest?.id ->
                    quest.type.tokenMarkerCollected.toString()
                else ->
                    quest.type.tokenMarkerCollectedNonactive.toString()
            }
            !token.isFound -> when (quest.id) {
                repository.activeQuest?.id ->
                    quest.type.tokenMarkerUncollected.toString()
                else ->
                    quest.type.tokenMarkerUncollectedNonactive.toString()
            }
            else -> {
                quest.type.tokenMarkerUncollectedNonactive.toString()
                }
        }
    }

    /**
     * Only hides the details view when asked; with false it does nothing.
     */
    internal fun clearTokenInfoWindow(hideDetails: Boolean) {
        if (hideDetails) {
            findViewById<TokenDetailsView>(R.id.tdvTokenDetails).hide()
        }
    }

    /**
     * The token is marked found before the server call and set back to unfound if the call fails.
     * The loading view is hidden after success, cancellation or an error.
     */
    internal fun collectToken(tokenId: String, questId: String) = launch {
        findViewById<FrameLayout>(R.id.vLoading).show()
        try {
            // tokenId arrives as a string and is matched against the integer token ids.
            repository.quests[questId]?.tokens?.first { it.id == tokenId.toInt() }?.isFound =
                true
            repository.enterTokenGeofence(tokenId)
            // Raised only after the server call returns without throwing.
            recentlyCollectedToken = true
        } catch (e: CancellationException) {
            // Cancelled: only hide the loading view below
        } catch (e: Exception) {
            repository.quests[questId]?.tokens?.first { it.id == tokenId.toInt()}?.isFound = false
            // A 400 is logged except on recharge quests. A 403 on an event quest becomes a short
            // toast. Any other code, or an error without one, is logged and shown as an error.
            when ((e as? HttpException)?.code()) {
                400 -> {
                    if (repository.activeQuest?.type?.type != QuestType.RECHARGE) {
                        Timber.e(e)
                    }
                }
                403 -> {
                    if (repository.activeQuest?.type?.type == QuestType.EVENT) {
                        showToast(R.string.notif_not_active)
                    } else {
                        Timber.e(e)
                    }
                }
                else -> {
                    Timber.e(e)
                    showError(e)
                }
            }
        }
        findViewById<FrameLayout>(R.id.vLoading).hide()
    }

    /**
     * Builds a 180-step circle polygon around the token, with its radius in metres;
     * Point.fromLngLat takes longitude first, unlike LatLng. Returns null when there is no fill
     * manager, and callers then store nothing.
     */
    private fun drawRadii(location: com.pi.sidequest.core.models.Location, radius: Double): Fill? {
        return if (fillManager != null) {
            fillManager?.create(FillOptions()
                .withGeometry(
                    TurfTransformation.circle(
                        Point.fromLngLat(location.longitude.toDouble(), location.latitude.toDouble()),
                        radius,
                        180,
                        TurfConstants.UNIT_METRES)
                )
                .withFillColor("#44538C")
                .withFillOutlineColor("#FFFFFF")
                .withFillOpacity(0.3f))
        } else {
            null
        }
    }

    internal fun showToast(stringId: Int) = Toast.makeText(this, stringId, Toast.LENGTH_SHORT).show()


}
