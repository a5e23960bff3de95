/*
 * Models a user reply nested as data.user. It gives the user's id and email, and a token read from
 * the "user_token" field.
 */
package com.pi.sidequest.core.network.responses

import com.google.gson.annotations.SerializedName

class UserResponse(val data: Data, message: String)  : BaseResponse(message){
    inner class Data(val user: User) {
        inner class User(val id: String,
                         val email: String,
                         @SerializedName("user_token") val token: String)
    }
}
