/*
 * Models a reply that carries a single quest inside its data object, plus the message.
 */
package com.pi.sidequest.core.network.responses

import com.pi.sidequest.core.network.models.QuestModel

class QuestResponse(val data: Data, message: String) : BaseResponse(message) {
    inner class Data(val quest: QuestModel)
}
