package com.garsaza.common.model

/** The outcome of a permission request, tagged with the id the request was made with. */
sealed class PermissionResult(val requestId: Int) {
    /** Every requested permission is granted. */
    class PermissionGranted(requestId: Int) : PermissionResult(requestId)

    /** A permission was denied, and the system may still ask for it again. */
    class PermissionDenied(requestId: Int) : PermissionResult(requestId)

    /** A permission was denied and the system will not ask for it again. */
    class PermissionDeniedPermanently(requestId: Int) : PermissionResult(requestId)

    /** A permission was denied before; the app should explain why it needs it. */
    class ShowRational(requestId: Int) : PermissionResult(requestId)
}
