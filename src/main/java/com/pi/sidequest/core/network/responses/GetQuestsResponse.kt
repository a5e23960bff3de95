/*
 * Models a quests reply: a message plus a data object that holds the list of quest models.
 */
package com.pi.sidequest.core.network.responses

import com.pi.sidequest.core.network.models.QuestModel

class GetQuestsResponse(val data: Data, message: String) : BaseResponse(message) {
    inner class Data(val quests: List<QuestModel>)
}
