/*
 * Runs one Dialogflow detect-intent call on a background thread and hands the response back on the
 * UI thread to the HomeScreen that started it.
 */
package com.lorvadex.ai.manager

import android.app.Activity
import android.os.AsyncTask
import com.google.cloud.dialogflow.v2.DetectIntentRequest
import com.google.cloud.dialogflow.v2.DetectIntentResponse
import com.google.cloud.dialogflow.v2.QueryInput
import com.google.cloud.dialogflow.v2.SessionName
import com.google.cloud.dialogflow.v2.SessionsClient
import com.lorvadex.ai.view.HomeScreen

/**
 * context must be a HomeScreen because onPostExecute casts it, and any other Activity there throws
 * ClassCastException.
 */
class RequestJavaV2Task(private val context: Activity
                        , private val session: SessionName
                        , private val sessionsClient: SessionsClient
                        , private val queryInput: QueryInput
)
    : AsyncTask<Void, Void, DetectIntentResponse>() {

    override fun doInBackground(vararg voids: Void): DetectIntentResponse? {
        try {
            val detectIntentRequest = DetectIntentRequest.newBuilder().setSession(session.toString()).setQueryInput(queryInput).build()
            // Any exception is printed and becomes a null result, so callbackV2 must treat null as
            // a failed request.
            return sessionsClient.detectIntent(detectIntentRequest)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun onPostExecute(response: DetectIntentResponse?) {
        (context as HomeScreen).callbackV2(response)
    }
}
