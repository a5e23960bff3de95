/*
 * Base activity that gives subclasses shared services, fragment navigation and error reporting.
 * onCreate takes UserManager and SidequestRepository from the ServiceContainer, so the members
 * that use them only work after super.onCreate has run. showError(Throwable) either prompts for
 * logout on a 401 while logged in, or shows the message that getErrorMessage resolves. That
 * message appears as a snackbar when the subclass supplies a coordinator, and as a dialog
 * otherwise. Coroutines launched on the activity run in a MainScope that onDestroy cancels.
 */
package com.pi.sidequest.ui

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.firebase.ui.auth.AuthUI
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException as RxJavaHttpException
import com.pi.general.DialogController
import com.pi.general.SimpleDialogFragment
import com.pi.ioc.servicecontainer.ServiceContainer
import com.pi.sidequest.R
import com.pi.sidequest.core.analytics.AnalyticsManager
import com.pi.sidequest.core.analytics.ScreenAnalytic
import com.pi.sidequest.core.exceptions.LocationNotAvailableException
import com.pi.sidequest.core.network.NetworkInstance
import com.pi.sidequest.core.network.responses.BaseResponse
import com.pi.sidequest.core.persistance.UserManager
import com.pi.sidequest.core.repositories.SidequestRepository
import com.pi.sidequest.core.utils.SnackbarController
import com.pi.sidequest.ui.launch.LoginActivity
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import retrofit2.HttpException
import timber.log.Timber

abstract class AbstractBaseActivity: AppCompatActivity(), CoroutineScope {
    /**
     * Delegating to mainScope makes launch calls made on the activity run on the main dispatcher
     * and end when the scope is cancelled.
     */
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        userManager = ServiceContainer.get(UserManager::class.java)
        repository = ServiceContainer.get(SidequestRepository::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Coroutines launched through this activity end with it.
        mainScope.cancel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow acts as back, and the item is still passed on to super.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    fun showFragmentSlide(
        fragment: AbstractBaseFragment<*>,
        contentId: Int,
        shouldAddToBackstack: Boolean = true
    ) {
        val enterAnimation = R.anim.enter_from_top
        val exitAnimation = R.anim.exit_to_top
        // The same pair serves for both push and pop, so the back step replays the slide.
        showFragment(fragment, contentId, shouldAddToBackstack, enterAnimation, exitAnimation, enterAnimation, exitAnimation)
    }

    fun showFragmentFade(fragment: AbstractBaseFragment<*>,
                         contentId: Int,
                         shouldAddToBackstack: Boolean = true
    ) {
        val enterAnimation = android.R.anim.fade_in
        val exitAnimation = android.R.anim.fade_out
        showFragment(fragment, contentId, shouldAddToBackstack, enterAnimation, exitAnimation, enterAnimation, exitAnimation)
    }

    internal fun showFragment(fragment: AbstractBaseFragment<*>,
                              contentId: Int,
                              shouldAddToBackstack: Boolean = true,
                              animationIn: Int? = null,
                              animationOut: Int? = null,
                              popAnimationIn: Int? = null,
                              popAnimationOut: Int? = null
    ) {
        val transaction = supportFragmentManager.beginTransaction()

        // Animations are applied only when all four are given, so the bare showFragment defaults
        // give no animation.
        if (animationIn != null && animationOut != null && popAnimationIn != null && popAnimationOut != null) {
            transaction.setCustomAnimations(animationIn, animationOut, popAnimationIn, popAnimationOut)
        }

        if (shouldAddToBackstack) {
            // The back-stack entry name and the fragment tag are both the class name.
            transaction.addToBackStack(fragment::class.java.name)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        // replace removes whatever fragments currently sit in contentId before adding this one.
        transaction.replace(contentId, fragment, fragment::class.java.name).commit()
    }

    /**
     * Returning null sends error messages to dialogs and makes showSnackbar do nothing.
     */
    abstract fun getCoordinator(): CoordinatorLayout?

    fun getErrorMessage(throwable: Throwable): String {
        Timber.e(throwable)
        // Each case that gives null falls back to the generic message. For example, an
        // UnknownHostException gives error_connection, while an HTTP error whose body has no
        // readable message gives error_server_generic.
        return when (throwable) {
            is HttpException -> getErrorMessage(throwable)
            is RxJavaHttpException -> getErrorMessage(throwable)
            is LocationNotAvailableException -> getString(R.string.error_location)
            is UnknownHostException, is ConnectException, is SocketTimeoutException -> getString(R.string.error_connection)
            else -> null
        } ?: getString(R.string.error_server_generic)
    }

    fun showError(throwable: Throwable) {
        Timber.e(throwable)
        // A 401 while logged in prompts for logout instead of showing a message; a 401 while
        // logged out goes through the normal message path.
        if (throwable is RxJavaHttpException && userManager.isLoggedIn() && (throwable.code() == 401)) {
            handleTokenExpiration()
        } else if (throwable is HttpException && userManager.isLoggedIn() && (throwable.code() == 401)) {
            handleTokenExpiration()
        } else {
            showError(getErrorMessage(throwable))
        }
    }

    fun showError(@StringRes messageId: Int) {
        val message = getString(messageId)
        showError(message)
    }

    fun showError(message: String) {
        // Whether a coordinator exists decides between snackbar and dialog.
        getCoordinator()?.let {
            showSnackbar(message)
        } ?: run {
            SimpleDialogFragment.newInstance(true, true).apply {
                getDialogBuilder(this@AbstractBaseActivity).setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }.also {
                DialogController.instance.show(it, supportFragmentManager, "ERROR")
            }
        }
    }

    fun showSnackbar(message: String,
                     length: Int = Snackbar.LENGTH_LONG,
                     onActionClickListener: View.OnClickListener? = null,
                     actionString: String? = null
    ) {
        getCoordinator()?.let {
            val snackbar = Snackbar.make(it, message, length)
            // An action is added only for a non-blank label; without a listener, tapping it just
            // dismisses the snackbar.
            if (!actionString.isNullOrBlank()) {
                onActionClickListener?.let {
                    snackbar.setAction(actionString, it)
                } ?: snackbar.setAction(actionString, object: View.OnClickListener {
                    override fun onClick(view: View?) {
                        snackbar.dismiss()
                    }
                })
            }
            // Because this goes through SnackbarController, an error snackbar raised while another
            // is open is dropped.
            SnackbarController.getInstance().show(snackbar)
        }
    }

    fun handleTokenExpiration() {
        // Logout happens only when the user taps OK; a snackbar that times out leaves the session
        // as it is.
        showSnackbar(
            message = getString(R.string.error_authentication),
            onActionClickListener = object: View.OnClickListener {
                override fun onClick(view: View?) {
                    logout()
                }
            },
            actionString = getString(android.R.string.ok)
        )
    }

    fun logout() {
        // Unregister all geofences from the geofencing client.
        removeAllGeofences()

        repository.clear()
        userManager.reset()
        // Sign-out completes asynchronously. onComplete runs whether it succeeded or failed, and
        // then replaces the whole task with LoginActivity.
        AuthUI.getInstance().signOut(this).addOnCompleteListener( object: OnCompleteListener<Void> {
            override fun onComplete(task: Task<Void>) {
                val intent = Intent(this@AbstractBaseActivity, LoginActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
        })
    }

    fun removeAllGeofences() {
        // The keys are copied to a list, and the client is called only when at least one geofence
        // is known.
        val geofenceKeys = repository.geofences.keys.toList()
        if (geofenceKeys.isNotEmpty()) {
            LocationServices.getGeofencingClient(this).removeGeofences(geofenceKeys)
        }
    }

    fun getErrorMessage(e: RxJavaHttpException): String? {
        return try {
            // Wrapping the response in a retrofit2 HttpException reuses the body parsing below;
            // any failure is logged and gives null.
            getErrorMessage(HttpException(e.response()))
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    fun getErrorMessage(e: HttpException): String? {
        return try {
            // Reads the error body as BaseResponse JSON and returns its message. The result is
            // null when there is no body or no message, or when parsing throws.
            e.response()?.errorBody()
                ?.let {
                    NetworkInstance.GSON.fromJson(it.string(), BaseResponse::class.java).message
                }
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    private val mainScope = MainScope()

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var repository: SidequestRepository
        protected set

    protected lateinit var userManager: UserManager

    /**
     * Subclasses override this to name their screen; the default null means no screen view is
     * reported.
     */
    open fun getScreenNameForAnalytics(): ScreenAnalytic? {
        return null
    }

    open fun reportScreenViewToAnalytics() {
        val screen = getScreenNameForAnalytics()
        screen?.let {
            // Nothing is reported while AnalyticsManager.instance is null.
            AnalyticsManager.instance?.reportScreenView(this, it)
        }
    }
}
