package com.pi.sidequest.ui.main

/**
 * Second key, the token id, breaking ties between markers with equal quest ids.
 */
internal object TokenCountSelector : (Triple<String, Int, Long>) -> Int {
    override fun invoke(marker: Triple<String, Int, Long>): Int {
        return marker.second
    }
}
