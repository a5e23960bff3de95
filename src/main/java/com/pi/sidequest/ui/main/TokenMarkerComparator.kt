package com.pi.sidequest.ui.main

internal object TokenMarkerComparator : Comparator<Triple<String, Int, Long>> {
    /**
     * Orders by quest id, then token id, then symbol id; equal only when all three match.
     */
    override fun compare(marker1: Triple<String, Int, Long>, marker2: Triple<String, Int, Long>): Int =
            compareBy(TokenNameSelector, TokenCountSelector, TokenTimeSelector).compare(marker1, marker2)
}
