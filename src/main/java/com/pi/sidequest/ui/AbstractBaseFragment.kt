package com.pi.sidequest.ui

import android.os.Bundle
import android.view.View
import android.view.animation.Animation

import androidx.fragment.app.Fragment

import com.pi.ioc.servicecontainer.ServiceContainer
import com.pi.sidequest.R
import com.pi.sidequest.core.analytics.AnalyticsManager
import com.pi.sidequest.core.analytics.ScreenAnalytic
import com.pi.sidequest.core.persistance.UserManager
import com.pi.sidequest.core.repositories.SidequestRepository

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren

/**
 * The base class for all fragments that adds functionality common to all fragments:
 * * sets the action bar title
 * * provides an option to disable animations of the fragment
 * * provides a way to close the fragment
 */
abstract class AbstractBaseFragment<A : AbstractBaseActivity> : Fragment(), CoroutineScope {

    /**
     * Coroutines started from this fragment through the CoroutineScope interface run in this
     * main-thread scope, and are cancelled when the fragment's view is destroyed.
     */
    private val mainScope = MainScope()

    /**
     * Null while the fragment is not attached. The cast is unchecked, so A must match the hosting
     * activity's type.
     */
    protected val parentActivity: A?
        get() = activity as A?

    protected lateinit var userManager: UserManager
    /**
     * Assigned in onViewCreated. Reading either property before the view is created throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var repository: SidequestRepository

    // If set to true, the fragments lifecycle methods will not override the action bar
    private var disableActionBarOverride: Boolean = false

    // If set to true, no animations will be applied to the fragment
    private var disableFragmentAnimations: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reporting uses requireActivity, which holds here because the fragment is attached while
        // its view is being created.
        reportScreenViewToAnalytics()

        // initialise user manager and sidequest repository
        userManager = ServiceContainer[UserManager::class.java]
        repository = ServiceContainer[SidequestRepository::class.java]
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Work launched for this view ends with it; the scope stays open for the next view.
        mainScope.coroutineContext.cancelChildren()
    }

    override fun onResume() {
        super.onResume()

        // set action bar to show the page title
        if (!disableActionBarOverride) {
            // The safe calls skip the update when the fragment is detached or the activity has no
            // support action bar.
            parentActivity?.supportActionBar?.title = getFragmentTitle()
            parentActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // disabled animations are replaced by an animation of zero length
        return if (disableFragmentAnimations) {
            // A zero-length anonymous Animation ends at once, so the transition completes with no
            // visible motion.
            object : Animation() {}.also { it.duration = 0 }
        } else {
            super.onCreateAnimation(transit, enter, nextAnim)
        }
    }

    /**
     * Run an animated transition after which the fragment is removed
     */
    fun close() {
        // An enter animation of 0 means none, so only the exit animation plays. The whole chain
        // does nothing when there is no parent activity.
        parentActivity?.supportFragmentManager?.beginTransaction()
                ?.setCustomAnimations(0, R.anim.exit_to_top)
                ?.remove(this)
                ?.detach(this)
                ?.commit()
    }

    /**
     * Retrieve and set the actionbar title for this fragment
     */
    protected abstract fun getFragmentTitle(): String

    /**
     * Return the screen id of the activity to report to analytics
     */
    open fun getScreenNameForAnalytics(): ScreenAnalytic? {
        // Null by default, so no screen view is reported unless a subclass overrides this.
        return null
    }

    // Reports screen view to analytics if screen allows it
    fun reportScreenViewToAnalytics() {
        // Nothing is reported while AnalyticsManager.instance is null.
        getScreenNameForAnalytics()?.let { screenName ->
            AnalyticsManager.instance?.reportScreenView(requireActivity(), screenName)
        }
    }

    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext
}
