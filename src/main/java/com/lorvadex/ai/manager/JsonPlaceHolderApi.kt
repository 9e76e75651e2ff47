/*
 * Retrofit service declaring two form-encoded POST calls, each sending an x-auth-token header;
 * callers get back Call objects that they must execute or enqueue themselves.
 */
package com.lorvadex.ai.manager

import com.lorvadex.ai.model.ChatObject
import com.lorvadex.ai.model.Feedback
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

interface JsonPlaceHolderApi {
    
    /**
     * Posts one chat exchange with isFallback as an Int form field, and parses the response body
     * into a nullable ChatObject.
     */
    @FormUrlEncoded
    @POST("/chat")
    fun sendChat(@Header("x-auth-token") token: String,
                 @Field("user") user: String,
                 @Field("message") message: String,
                 @Field("botReply") botReply: String,
                 @Field("isFallback") isFallback: Int,
                 @Field("intentName") intentName: String
    ): Call<ChatObject?>

    @FormUrlEncoded
    @POST("/feedback")
    fun sendFeedback(@Header("x-auth-token") token: String,
                 @Field("user") user: String?,
                 @Field("feedback") description: String
    ): Call<Feedback>
}
