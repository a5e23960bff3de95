/*
 * Models a reply to a found token: a message plus a data object that holds one quest.
 */
package com.pi.sidequest.core.network.responses

import com.pi.sidequest.core.network.models.QuestModel

class TokenFoundResponse(val data: Data, message: String) : BaseResponse(message) {
    inner class Data(val quest: QuestModel)
}
