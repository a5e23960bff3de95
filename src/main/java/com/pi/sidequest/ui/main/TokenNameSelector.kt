package com.pi.sidequest.ui.main

/**
 * First sort key for token markers: the name.
 */
internal object TokenNameSelector : (Triple<String, Int, Long>) -> String {
    override fun invoke(it: Triple<String, Int, Long>): String {
        return it.first
    }
}
