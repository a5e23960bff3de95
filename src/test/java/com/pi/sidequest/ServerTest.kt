package com.pi.sidequest

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.pi.ioc.servicecontainer.ServiceContainer
import com.pi.sidequest.core.persistance.UserManager
import com.pi.sidequest.core.repositories.SidequestRepository
import com.pi.sidequest.core.services.QuestLocationService
import com.pi.sidequest.core.utils.SnackbarController
import com.pi.sidequest.ui.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.GameServer

/** Runs each test class against a fresh stand-in game server on this machine. */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    companion object {
        const val EMAIL = "player@example.com"
        const val PASSWORD = "secret123"
        const val LAT = 45.0
        const val LON = 15.0
        lateinit var server: GameServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = GameServer.start(0)
            System.setProperty("sidequest.api.url", server.baseUrl())
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.stop()
    }

    val app get() = RuntimeEnvironment.getApplication()
    val userManager get() = ServiceContainer[UserManager::class.java]
    val repository get() = ServiceContainer[SidequestRepository::class.java]

    /**
     * Robolectric keeps static state across tests, where one process would have one app: the
     * service's repository (resolved once) and the app-wide snackbar queue.
     */
    @Before
    fun sameProcessState() {
        val lazy = QuestLocationService::class.java.getDeclaredField("repository\$delegate")
            .apply { isAccessible = true }.get(null)
        lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, repository)
        SnackbarController::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Creates the location service and hands its binder to whoever binds it, as the system would. */
    fun bindableLocationService() = Robolectric.buildService(QuestLocationService::class.java).create().also {
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, QuestLocationService::class.java), it.get().onBind(Intent()))
    }

    /** Opens MainActivity with its location service bound. */
    fun startMain(): MainActivity {
        bindableLocationService()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done] holds, while network calls finish on other threads. */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /** Signs the seeded player in through the app's repository, as LoginActivity stores it. */
    fun logIn(acceptTerms: Boolean = true) = runBlocking {
        val user = repository.login(EMAIL, PASSWORD).data.user
        userManager.userId = user.id
        userManager.userToken = user.token
        userManager.email = EMAIL
        userManager.hasAcceptedTermsOfUse = acceptTerms
        user
    }
}
