/*
 * Declares every SideQuest endpoint as a Retrofit suspend function, so each call runs inside a
 * coroutine and throws on network or HTTP failure. Bodies are serialized with
 * NetworkInstance.GSON, and each request carries the token header added by
 * UserTokenHeaderInterceptor. Most paths have no leading slash and resolve under the base URL's
 * path. answerQuestion and getWonPrizes start with "/", so they resolve from the host root and
 * drop any path in the base URL.
 */
package com.pi.sidequest.core.network

import com.pi.sidequest.core.network.request.GeofenceEventRequest
import com.pi.sidequest.core.network.request.GetQuestsRequest
import com.pi.sidequest.core.network.request.LoginRequest
import com.pi.sidequest.core.network.request.QuestRequest
import com.pi.sidequest.core.network.request.RegisterDeviceRequest
import com.pi.sidequest.core.network.request.RegisterFirebaseRequest
import com.pi.sidequest.core.network.responses.AnswerQuestionResponse
import com.pi.sidequest.core.network.responses.BaseResponse
import com.pi.sidequest.core.network.responses.GetPrizesProgressResponse
import com.pi.sidequest.core.network.responses.GetQuestionsResponse
import com.pi.sidequest.core.network.responses.GetQuestsResponse
import com.pi.sidequest.core.network.responses.GetWonPrizesResponse
import com.pi.sidequest.core.network.responses.QuestResponse
import com.pi.sidequest.core.network.responses.Response
import com.pi.sidequest.core.network.responses.TokenFoundResponse
import com.pi.sidequest.core.network.responses.UserResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SideQuestApi {

    /**
     * login and registerEmail send the same LoginRequest body.
     */
    @POST("api/users/login/")
    suspend fun login(@Body request: LoginRequest): UserResponse

    @POST("api/users/register/email/")
    suspend fun registerEmail(@Body request: LoginRequest): UserResponse

    @POST("api/users/register/firebase/")
    suspend fun registerFirebase(@Body request: RegisterFirebaseRequest): UserResponse

    @POST("api/users/notification_register/")
    suspend fun registerDevice(@Body request: RegisterDeviceRequest): BaseResponse

    @POST("api/users/notification_unregister/")
    suspend fun unregisterDevice(@Body request: RegisterDeviceRequest): BaseResponse

    /**
     * The email goes in the query string, not the body, even though this is a POST.
     */
    @POST("api/users/reset_password/")
    suspend fun resetPassword(@Query("email") email: String): BaseResponse

    @POST("api/v2/quests/near/")
    suspend fun getQuestsNear(@Body request: GetQuestsRequest): GetQuestsResponse

    @POST("api/v2/quests/join/")
    suspend fun joinQuest(@Body request: QuestRequest): QuestResponse

    @POST("api/v2/quests/leave/")
    suspend fun leaveQuest(@Body request: QuestRequest): QuestResponse

    /**
     * Entering a token geofence returns TokenFoundResponse, but exiting it returns QuestResponse.
     */
    @POST("api/v2/tokens/find/")
    suspend fun enterTokenGeofence(@Body request: GeofenceEventRequest): TokenFoundResponse

    @POST("api/v2/tokens/exit/")
    suspend fun exitTokenGeofence(@Body request: GeofenceEventRequest): QuestResponse

    @GET("api/v2/quests/{quest_id}/questions/")
    suspend fun getQuestions(@Path("quest_id") questId: String): GetQuestionsResponse

    /**
     * questId fills a string path segment and questionId an integer one; the chosen answer goes as
     * the answer_id query parameter.
     */
    @POST("/api/v2/quests/{quest_id}/questions/{question_id}/answer/")
    suspend fun answerQuestion(
        @Path("quest_id") questId: String,
        @Path("question_id") questionId: Int,
        @Query("answer_id") answerId: Int
    ): AnswerQuestionResponse

    /**
     * Response here is the project's type from the responses package, not Retrofit's Response.
     */
    @GET("api/v2/quests/prizes/progress/")
    suspend fun getPrizeProgress(): Response<GetPrizesProgressResponse>

    /**
     * redeem reuses the QuestRequest body used by joinQuest and leaveQuest.
     */
    @POST("api/v2/quests/prizes/redeem/")
    suspend fun redeem(@Body request: QuestRequest): QuestResponse

    @GET("/api/v2/quests/prizes/won/")
    suspend fun getWonPrizes(): Response<GetWonPrizesResponse>

}
