package com.pi.sidequest.ui.main

/**
 * Second key, breaking ties between markers with equal names.
 */
internal object TokenCountSelector : (Triple<String, Int, Long>) -> Int {
    override fun invoke(it: Triple<String, Int, Long>): Int {
        return it.second
    }
}
