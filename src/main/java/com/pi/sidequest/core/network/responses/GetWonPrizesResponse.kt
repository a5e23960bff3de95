/*
 * Data class that wraps the won prizes list directly, with no message and no nested data object.
 */
package com.pi.sidequest.core.network.responses

import com.pi.sidequest.core.models.WonPrize

data class GetWonPrizesResponse(val prizes: List<WonPrize>)
