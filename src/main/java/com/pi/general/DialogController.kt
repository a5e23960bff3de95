package com.pi.general

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** Shows dialog fragments so that at most one per tag is on screen. */
class DialogController private constructor() {

    /** A dialog already shown under the tag is dismissed first. */
    fun show(dialog: DialogFragment, fragmentManager: FragmentManager, tag: String) {
        (fragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dismissAllowingStateLoss()
        dialog.show(fragmentManager, tag)
    }

    companion object {
        val instance = DialogController()
    }
}
