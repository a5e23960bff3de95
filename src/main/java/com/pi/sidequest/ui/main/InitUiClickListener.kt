/*
 * On click, hands an InitUiMapLambda to the activity's mapContext to recentre the map and the user
 * marker.
 */
package com.pi.sidequest.ui.main

import android.view.View

internal class InitUiClickListener(internal val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.mapContext(InitUiMapLambda(this))
    }
}
