/*
 * Binds to QuestLocationService when the observed lifecycle starts, and when it stops asks the
 * bound service to set up notification geofences for the repository's discoverable quests. The
 * connection casts the binder it receives to the service's LocalBinder to reach the service
 * instance, and keeps it in mService for onStop to use.
 */
package com.pi.sidequest.core.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.pi.sidequest.core.services.QuestLocationService

class AppLifecycleObserver(private val context: Context): LifecycleObserver {
    private val connection = object: ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, binder: IBinder?) {
            // The cast expects the binder to be QuestLocationService.LocalBinder; a null binder or
            // a binder of another type throws here.
            mService = (binder as QuestLocationService.LocalBinder).service
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        val intent = Intent(context, QuestLocationService::class.java)
        // BIND_AUTO_CREATE starts the service if it is not already running, so a bind is enough to
        // get it.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // mService is assigned only in onServiceConnected, so nothing is set up when the bind made
        // in onStart has not connected yet.
        mService?.setupNotificationGeofences(QuestLocationService.repository.discoverableQuests)
    }

    private var mService: QuestLocationService? = null
}
