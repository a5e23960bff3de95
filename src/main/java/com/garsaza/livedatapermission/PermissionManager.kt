package com.garsaza.livedatapermission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import com.garsaza.common.model.PermissionResult

/**
 * Requests runtime permissions through a headless fragment and delivers each result to the
 * activity's [PermissionObserver] as a [PermissionResult] on a [SingleLiveEvent].
 */
object PermissionManager {

    private const val TAG = "com.garsaza.livedatapermission.PermissionFragment"

    interface PermissionObserver {
        /** Called once per activity instance with the LiveData its results arrive on. */
        fun setupObserver(permissionResultLiveData: LiveData<PermissionResult>)
    }

    fun <T> requestPermissions(activity: T, requestId: Int, vararg permissions: String)
            where T : FragmentActivity, T : PermissionObserver {
        val fragmentManager = activity.supportFragmentManager
        val fragment = fragmentManager.findFragmentByTag(TAG) as? PermissionFragment
            ?: PermissionFragment().also {
                fragmentManager.beginTransaction().add(it, TAG).commitNow()
            }
        fragment.request(requestId, permissions)
    }
}

/**
 * The headless fragment behind [PermissionManager]. Attaching it (also when the system recreates
 * it) hands its LiveData to the activity.
 */
class PermissionFragment : Fragment() {

    private val result = SingleLiveEvent<PermissionResult>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? PermissionManager.PermissionObserver)?.setupObserver(result)
    }

    /**
     * Granted permissions give PermissionGranted at once. A missing permission the user has
     * denied before gives ShowRational instead of asking again; otherwise the system asks.
     */
    internal fun request(requestId: Int, permissions: Array<out String>) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED
        }
        when {
            missing.isEmpty() -> result.value = PermissionResult.PermissionGranted(requestId)
            missing.any { shouldShowRequestPermissionRationale(it) } ->
                result.value = PermissionResult.ShowRational(requestId)
            else -> requestPermissions(missing.toTypedArray(), requestId)
        }
    }

    /**
     * A denied permission the system would ask for again is PermissionDenied, one it will not
     * ask for again is PermissionDeniedPermanently. An interrupted request (no results) is
     * PermissionDenied.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        val denied = permissions.filterIndexed { i, _ ->
            grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED
        }
        result.value = when {
            permissions.isNotEmpty() && denied.isEmpty() -> PermissionResult.PermissionGranted(requestCode)
            denied.isNotEmpty() && denied.none { shouldShowRequestPermissionRationale(it) } ->
                PermissionResult.PermissionDeniedPermanently(requestCode)
            else -> PermissionResult.PermissionDenied(requestCode)
        }
    }
}
