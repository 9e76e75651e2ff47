/*
 * Sends feedback and chat logs to a backend through Retrofit, with Gson for the bodies. Both
 * methods pass a token from string resources as the first argument and queue the call with
 * enqueue. They return before any reply arrives, and results show up only in toasts or a log line
 * from the callbacks.
 */
package com.lorvadex.ai.manager

import android.app.Activity
import android.util.Log
import android.widget.Toast
import com.lorvadex.ai.R
import com.lorvadex.ai.model.ChatObject
import com.lorvadex.ai.model.Feedback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiManager(val activity: Activity) {
    private val retrofit: Retrofit =
        Retrofit
            .Builder()
            .baseUrl(System.getProperty("lorvadex.backend") ?: URL_TARGET)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    /**
     * Retrofit generates this implementation of the endpoint interface at runtime.
     */
    private val jsonPlaceHolderApi: JsonPlaceHolderApi =
        retrofit.create(JsonPlaceHolderApi::class.java)

    companion object {
        const val URL_TARGET = "https://api.chatapp.example/"
    }

    /**
     * Feedback
     */
    fun sendFeedback(user: String?, feedback: String) {
        val token = activity.getString(R.string.token)
        val call = jsonPlaceHolderApi.sendFeedback(token, user, feedback)
        call.enqueue(object : Callback<Feedback?> {
            override fun onResponse(call: Call<Feedback?>, response: Response<Feedback?>) {
                // isSuccessful covers HTTP codes 200 to 299. Any other code, for example 500, is
                // shown in a long toast. Network and conversion errors go to onFailure instead.
                if (response.isSuccessful) Toast.makeText(activity,
                    activity.getString(R.string.feedbackBerhasil) + " " + user, Toast.LENGTH_SHORT)
                    .show()
                else Toast.makeText(activity, "SEND FEEDBACK FAIL : ${response.code()}", Toast.LENGTH_LONG).show()
            }

            override fun onFailure(call: Call<Feedback?>, t: Throwable) {
                Toast.makeText(activity, "SEND FEEDBACK FAIL : $t", Toast.LENGTH_LONG).show()
            }
        })
    }

    fun sendChat(user: String, msg: String, botReply: String, isFallback: Int, intentName: String) {
        val token = activity.getString(R.string.token)
        val call: Call<ChatObject?> = jsonPlaceHolderApi.sendChat(token, user, msg, botReply, isFallback, intentName)
        call.enqueue(object : Callback<ChatObject?> {
            override fun onResponse(
                call: Call<ChatObject?>,
                response: Response<ChatObject?>,
            ) {
                // Only success or failure is logged here. The body is not read, and a non-2xx
                // reply shows no toast, unlike feedback.
                Log.d("SEND CHAT : ", response.isSuccessful.toString())
            }

            override fun onFailure(call: Call<ChatObject?>, t: Throwable) {
                Toast.makeText(activity,
                    "SEND CHAT FAIL : $t",
                    Toast.LENGTH_LONG).show()
            }
        })
    }
}
