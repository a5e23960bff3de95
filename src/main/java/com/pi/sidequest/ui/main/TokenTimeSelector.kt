package com.pi.sidequest.ui.main

/**
 * Last tie-breaker, used once name and count are equal.
 */
internal object TokenTimeSelector : (Triple<String, Int, Long>) -> Long {
    override fun invoke(it: Triple<String, Int, Long>): Long {
        return it.third
    }
}
