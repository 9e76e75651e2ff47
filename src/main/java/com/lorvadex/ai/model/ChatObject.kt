/*
 * Gson model for the /chat response body, mapping its four JSON keys to fields that start as empty
 * strings.
 */
package com.lorvadex.ai.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ChatObject {
    @Expose
    @SerializedName("user")
    var user: String = ""
    @Expose
    @SerializedName("message")
    var message: String = ""
    @Expose
    @SerializedName("botReply")
    var botReply: String = ""
    @Expose
    @SerializedName("isFallback")
    var isFallback: String = ""
}
