package com.pi.sidequest

import android.os.Looper
import com.pi.ioc.servicecontainer.ServiceContainer
import com.pi.sidequest.core.persistance.UserManager
import com.pi.sidequest.core.repositories.SidequestRepository
import com.pi.sidequest.ui.launch.LaunchActivity
import com.pi.sidequest.ui.terms.TermsOfUseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appStartsAndRoutesToTerms() {
        assertNotNull(ServiceContainer[UserManager::class.java])
        assertNotNull(ServiceContainer[SidequestRepository::class.java])
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.bLetsGo).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(TermsOfUseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
