package com.pi.sidequest.ui.main

/**
 * First sort key for token markers: the quest id.
 */
internal object TokenNameSelector : (Triple<String, Int, Long>) -> String {
    override fun invoke(marker: Triple<String, Int, Long>): String {
        return marker.first
    }
}
