package com.pi.sidequest.ui.main

/**
 * Last tie-breaker, the symbol id, used once quest id and token id are equal.
 */
internal object TokenTimeSelector : (Triple<String, Int, Long>) -> Long {
    override fun invoke(marker: Triple<String, Int, Long>): Long {
        return marker.third
    }
}
