/*
 * Wraps a list of prize progress models; it does not extend BaseResponse, so it carries no
 * message.
 */
package com.pi.sidequest.core.network.responses

import com.pi.sidequest.core.network.models.PrizeProgressModel

class GetPrizesProgressResponse(val prizes: List<PrizeProgressModel>)
