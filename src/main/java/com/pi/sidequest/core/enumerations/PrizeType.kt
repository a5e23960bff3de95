/*
 * Enumerates the prize kinds that PrizeMapper decodes from integer codes.
 */
package com.pi.sidequest.core.enumerations

enum class PrizeType {
    LIMITED,
    RAFFLE,
    INSTANT_WIN,
    RANDOM
}
