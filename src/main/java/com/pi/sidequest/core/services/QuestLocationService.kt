/*
 * A started and bound Android service that follows the device location, refreshes quests from the
 * repository on each fix, and turns the returned quests into geofences and beacon ranging regions.
 * onStartCommand registers a fused location callback. Each result launches a coroutine that calls
 * refreshQuests, then setupGeofences, then sends a refresh broadcast. setupGeofences writes
 * beaconTokens and rangingRegions, which onBeaconServiceConnect and its range notifier read to
 * match detected beacons to tokens. Stored geofence ids live in the shared repository, so stale
 * fences are found by comparing a new list against those ids.
 */
package com.pi.sidequest.core.services

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.pi.ioc.servicecontainer.ServiceContainer
import com.pi.sidequest.R
import com.pi.sidequest.core.analytics.ActionAnalytic
import com.pi.sidequest.core.analytics.AnalyticsManager
import com.pi.sidequest.core.models.Quest
import com.pi.sidequest.core.models.QuestGeofence
import com.pi.sidequest.core.models.QuestToken
import com.pi.sidequest.core.models.TokenGeofence
import com.pi.sidequest.core.notifications.NotificationChannelManager
import com.pi.sidequest.core.persistance.UserManager
import com.pi.sidequest.core.repositories.SidequestRepository
import com.pi.sidequest.ui.launch.LoginActivity
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.altbeacon.beacon.BeaconConsumer
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.Region
import timber.log.Timber

/**
 * As a CoroutineScope, every launch in this class runs under coroutineContext, so cancelling job
 * in onDestroy also cancels any repository work still pending.
 */
class QuestLocationService : Service(), BeaconConsumer, CoroutineScope {
    /**
     * The getter reads job on each access. Dispatchers.Default keeps the repository calls off the
     * main thread even though location callbacks arrive on the main looper.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job
    private var job = Job()
    private lateinit var beaconManager: BeaconManager
    /**
     * Both lists stay empty until the first location result reaches setupGeofences. They are
     * written from a Default-dispatcher coroutine and read by startRangingBeacons and the range
     * notifier.
     */
    private var rangingRegions: List<Region> = emptyList()
    private var beaconTokens: List<QuestToken> = emptyList()
    private val regionIdPrefix = "sidequestBeacon"
    private lateinit var userManager: UserManager
    /**
     * Holds the exact client and callback registered last, so a later start or onDestroy can
     * remove that same registration. It is null until a start passes the permission check.
     */
    private var locationUpdates: Pair<FusedLocationProviderClient, LocationCallback>? = null

    override fun onCreate() {
        super.onCreate()

        // enable beacons
        beaconManager = BeaconManager.getInstanceForApplication(this).apply {
            // Add the iBeacon layout parser to the beaconManager
            beaconParsers.add(BeaconParser().setBeaconLayout(ESTIMOTE_BEACON_LAYOUT))
            // Values are in milliseconds: in background mode the manager scans for 3000 ms, then
            // waits 10000 ms before the next scan.
            setBackgroundScanPeriod(3000)
            setBackgroundBetweenScanPeriod(10000)
        }

        userManager = ServiceContainer.get(UserManager::class.java)
    }

    override fun onBind(intent: Intent): IBinder {
        // Each bind gets a new LocalBinder, whose service property lets a bound client call the
        // public geofence methods directly.
        return LocalBinder()
    }

    @SuppressLint("MissingPermission")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.i("${javaClass.simpleName}" + "onStartCommand")

        // Without fine location the method returns before requesting updates, so no quests are
        // refreshed. START_STICKY still lets the system restart the service, and the check then
        // runs again.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            Timber.i("${javaClass.simpleName}" + "Location permission not granted!")
            return START_STICKY
        }

        // Both INTERVAL and FASTEST_INTERVAL are 60000 ms, so high-accuracy fixes are requested
        // about once a minute.
        val locationRequest = LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            interval =
                INTERVAL
            fastestInterval =
                FASTEST_INTERVAL
        }

        // Each onStartCommand builds a new client and callback, and first removes the request an
        // earlier start added.
        locationUpdates?.let { (client, callback) -> client.removeLocationUpdates(callback) }
        val locationClient = FusedLocationProviderClient(this)
        // Each result starts its own coroutine, so two close results can run refreshQuests and
        // setupGeofences at the same time. Inside one run, refreshQuests finishes before
        // geofencedQuests is read. A caught exception is only logged, so later results still get
        // processed.
        val locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                launch {
                    try {
                        repository.refreshQuests(locationResult.lastLocation)
                        setupGeofences(repository.geofencedQuests)
                        baseContext.sendBroadcast(Intent(baseContext.getString(R.string.action_refresh)))
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                }

            }
        }
        // Callbacks are delivered on the main looper. The heavy work moves to the Default
        // dispatcher through launch.
        locationClient.requestLocationUpdates(
            locationRequest, locationCallback, Looper.getMainLooper()
        )
        locationUpdates = locationClient to locationCallback

        return START_STICKY
    }

    override fun onDestroy() {
        // Location updates are removed first so no new coroutines start. Then job is cancelled,
        // and then the beacon manager is unbound.
        locationUpdates?.let { (client, callback) -> client.removeLocationUpdates(callback) }
        job.cancel()
        beaconManager.unbind(this)
        super.onDestroy()
    }

    /**
     * BeaconManager calls this once the bind made in setupGeofences completes. Ranging starts for
     * whatever rangingRegions holds at that moment.
     */
    override fun onBeaconServiceConnect() {
        startRangingBeacons()
        // Connect runs again after each unbind and bind, so the earlier notifier is replaced.
        beaconManager.removeAllRangeNotifiers()
        beaconManager.addRangeNotifier { beacons, region ->
            beacons.forEach { beacon ->
                beaconTokens.find {
                    // A token matches only when id1's string equals the stored address and id2 and
                    // id3, as Identifier.toHexString renders them, equal the stored major and
                    // minor. Stored values must therefore be in that same hex form.
                    it.beacon?.address == beacon.id1.toString()
                            && it.beacon?.major == beacon.id2.toHexString()
                            && it.beacon?.minor == beacon.id3.toHexString()
                }?.let { token ->
                    beaconManager.stopRangingBeaconsInRegion(region)
                    // Ranging in the matched region stops, so a token is reported once per ranging
                    // session. A later setupGeofences while bound restarts ranging for all
                    // regions, so the token can be reported again if the repository still lists
                    // it.
                    launch {
                        try {
                            repository.enterTokenGeofence(token.id.toString())
                            showNotification(token)
                            AnalyticsManager.instance?.reportAction(ActionAnalytic.FIND_TOKEN)
                        } catch (e: CancellationException) {
                            // Cancelled
                        } catch (e: Exception) {
                            // Cancellation caused by job.cancel in onDestroy is swallowed by the
                            // catch above. Only other failures reach this log.
                            Timber.e(e)
                        }
                    }
                }

            }
        }
    }

    private fun startRangingBeacons() {
        rangingRegions.forEach { region -> beaconManager.startRangingBeaconsInRegion(region) }
    }

    private fun removeOldGeofences(tokenGeofences: List<TokenGeofence>) {
        // associateBy keeps the last geofence for a duplicated geoId, which is enough here because
        // only key membership is checked.
        val currentGeos = tokenGeofences.associateBy { it.geoId }
        // Keeps only stored ids that are absent from the new list. Those are the ones removed.
        val oldGeos = repository.geofences.filter { !currentGeos.containsKey(it.key) }
        // Example: stored ids {a, b, c} and a new list {b, c, d} give oldGeoIds [a]. That id is
        // removed from the client and from the repository refs.
        val oldGeoIds = oldGeos.keys.toList()
        if (oldGeoIds.isNotEmpty()) {
            LocationServices.getGeofencingClient(this)?.removeGeofences(oldGeoIds)
            repository.removeGeofenceRef(oldGeoIds)
        }
    }

    private fun setupGeofences(quests: List<Quest>) {
        val geofencingClient = LocationServices.getGeofencingClient(this)

        // Builds one TokenGeofence per token of each quest, so a token shared by two quests
        // produces two entries.
        val tokenGeofences = quests.flatMap { quest ->
            quest.tokensForQuestType.map { TokenGeofence(it, quest) }
        }

        beaconTokens = quests.flatMap { it.beaconTokens }

        // Each region id is the prefix plus the token id, for example "sidequestBeacon7" for token
        // 7.
        rangingRegions = beaconTokens.map {
            Region(
                regionIdPrefix + it.id,
                Identifier.parse(it.beacon?.address),
                Identifier.parse(it.beacon?.major.toString()),
                Identifier.parse(it.beacon?.minor.toString())
            )
        }

        // With no regions the beacon service is unbound. If the manager is already bound, ranging
        // restarts directly. Otherwise bind is called, and ranging begins later in
        // onBeaconServiceConnect.
        if (rangingRegions.isEmpty()) {
            beaconManager.unbind(this)
        } else {
            if (beaconManager.isBound(this)) startRangingBeacons()
            else beaconManager.bind(this)
        }

        // Removes the fences of tokens that left the list; addGeofences below replaces the rest.
        removeOldGeofences(tokenGeofences)

        // Request code 0 and an explicit receiver intent give the same PendingIntent as
        // setupNotificationGeofences, so token and notification fences both deliver to
        // GeofenceBroadcastReceiver.
        val geofencePendingIntent: PendingIntent = PendingIntent.getBroadcast(
            this, 0, Intent(this, GeofenceBroadcastReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        // With an empty list nothing is added, but removeOldGeofences has already run and removed
        // every stored token fence.
        if (tokenGeofences.isNotEmpty()) {
            // The initial trigger asks for dwell and exit alerts right away when the device is
            // already in that state at registration.
            val geofenceRequest = GeofencingRequest.Builder().setInitialTrigger(
                GeofencingRequest.INITIAL_TRIGGER_DWELL or GeofencingRequest.INITIAL_TRIGGER_EXIT
            ).addGeofences(tokenGeofences.map { it.buildGeofence() }).build()
            try {
                geofencingClient?.addGeofences(geofenceRequest, geofencePendingIntent)
                    ?.addOnSuccessListener {
                        Timber.d("Successfully setup geofences")
                        // Refs are stored only on success. After a failed add the repository keeps
                        // its previous ids, and the next call compares against those.
                        repository.updateGeofenceRefs(tokenGeofences)
                    }
                    ?.addOnFailureListener {
                        Timber.e(it, "Failed to setup geofences")
                        if (repository.geofences.size >= 100) {
                            Timber.e(it, "Too many geofences!")
                        }
                    }
            }  catch (e: SecurityException) {
                Timber.e(e, "Failed to setup geofences - permission not granted")
            }
        }
    }

    /**
     * Builds one QuestGeofence per quest with a dwell-only initial trigger. Unlike setupGeofences,
     * an empty list removes nothing; removeAllNotificationGeofences clears them instead.
     */
    fun setupNotificationGeofences(quests: List<Quest>) {
        val geofencingClient = LocationServices.getGeofencingClient(this)

        val geofences = quests.map { QuestGeofence(it) }

        val geofencePendingIntent: PendingIntent = PendingIntent.getBroadcast(
            this, 0, Intent(this, GeofenceBroadcastReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT
        )



        if (geofences.isNotEmpty()) {
            // Remove any that aren't there
            removeOldNotificationGeofences(geofences)

            val geofenceRequest = GeofencingRequest.Builder().setInitialTrigger(
                GeofencingRequest.INITIAL_TRIGGER_DWELL
            ).addGeofences(geofences.map { it.buildGeofence() }).build()
            try {
                geofencingClient?.addGeofences(geofenceRequest, geofencePendingIntent)
                    ?.addOnSuccessListener {
                        Timber.d("Successfully setup notification geofences")
                        repository.updateNotifGeofenceRefs(geofences)
                    }
                    ?.addOnFailureListener {
                        Timber.e(it, "Failed to notification setup geofences")
                        if (repository.geofences.size >= 100) {
                            Timber.e(it, "Too many geofences!")
                        }
                    }
            }  catch (e: SecurityException) {
                Timber.e(e, "Failed to setup notification geofences - permission not granted")
            }
        }
    }

    /**
     * Stale ids come from notificationGeofences, not the token geofence map. Each one is removed
     * from the repository with a separate call.
     */
    fun removeOldNotificationGeofences(questGeofences: List<QuestGeofence>) {
        val currentGeos = questGeofences.associateBy { it.geoId }
        // Like removeOldGeofences, this keeps stored ids that are absent from the new list.
        // Those are the ones removed.
        val oldGeos = repository.notificationGeofences.filter { !currentGeos.containsKey(it.key) }
        val oldGeoIds = oldGeos.keys.toList()
        if (oldGeoIds.isNotEmpty()) {
            LocationServices.getGeofencingClient(this)?.removeGeofences(oldGeoIds)
            oldGeoIds.forEach { repository.removeNotifGeofenceRef(it) }
        }
    }

    /**
     * Removes every stored notification fence whatever the current quest list holds.
     */
    fun removeAllNotificationGeofences() {
        val oldGeoIds = repository.notificationGeofences.keys.toList()
        if (oldGeoIds.isNotEmpty()) {
            LocationServices.getGeofencingClient(this)?.removeGeofences(oldGeoIds)
            oldGeoIds.forEach { repository.removeNotifGeofenceRef(it) }
        }
    }

    private fun showNotification(questToken: QuestToken) {
        // The fresh id also serves as the PendingIntent request code. Because of that,
        // FLAG_UPDATE_CURRENT does not overwrite the intent of an earlier notification.
        val notificationId = NotificationChannelManager.notificationIdGenerator.newId()
        // Tapping the notification opens LoginActivity, and FLAG_ACTIVITY_CLEAR_TOP clears
        // activities above an existing instance.
        val notificationIntent = Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val intent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val message = getString(R.string.notif_token_discovered_token, questToken.title)
        val title = getString(R.string.notif_close_to_title)

        NotificationChannelManager(this).apply {
            val builder = getNotificationBuilder(message, title, NotificationChannelManager.CHANNEL_QUEST)
                .setContentIntent(intent)
            notify(notificationId, builder)
        }
    }


    companion object {
        /**
         * The repository lives in the companion, so every instance shares it. It is resolved
         * lazily on first use, which means ServiceContainer must have it registered before the
         * first location result or beacon match.
         */
        val repository: SidequestRepository by lazy { ServiceContainer.get(SidequestRepository::class.java) }
        const val INTERVAL: Long = 1000 * 60 * 1 // 1 min
        const val FASTEST_INTERVAL: Long = 1000 * 60 * 1 // 1 min
        private const val ESTIMOTE_BEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"
    }

    inner class LocalBinder : Binder() {
        /**
         * Returns the running service instance itself.
         */
        val service: QuestLocationService get() = this@QuestLocationService
    }
}
