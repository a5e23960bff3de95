package com.pi.sidequest

import android.widget.EditText
import com.pi.sidequest.ui.launch.LoginActivity
import com.pi.sidequest.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginJobTest : ServerTest() {
    @Test
    fun emailSignInStoresUserAndOpensMain() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.tvSwitchLogin)!!.performClick()
        activity.findViewById<EditText>(R.id.etEmail)!!.setText(EMAIL)
        activity.findViewById<EditText>(R.id.etPassword)!!.setText(PASSWORD)
        activity.findViewById<android.view.View>(R.id.bLogin)!!.performClick()
        waitUntil { userManager.isLoggedIn() }
        assertEquals(EMAIL, userManager.email)
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
