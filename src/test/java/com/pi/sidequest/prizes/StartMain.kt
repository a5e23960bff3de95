package com.pi.sidequest.prizes

import android.content.ComponentName
import android.content.Intent
import com.pi.sidequest.ServerTest
import com.pi.sidequest.core.services.QuestLocationService
import com.pi.sidequest.ui.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Opens MainActivity with its location service bound, as the system would bind it. */
fun ServerTest.startMain(): MainActivity {
    val service = Robolectric.buildService(QuestLocationService::class.java).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, QuestLocationService::class.java), service.onBind(Intent()))
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}
