/*
 * Gson model for the /feedback response, holding the user and feedback strings.
 */
package com.lorvadex.ai.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Feedback {
    @Expose
    @SerializedName("user")
    var user: String = ""
    @Expose
    @SerializedName("feedback")
    var feedback: String = ""
}
