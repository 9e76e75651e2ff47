/*
 * Sends user text to a Dialogflow agent. The constructor loads service-account credentials from a
 * raw resource, takes the project id from them, and builds a SessionsClient and a session name
 * keyed by a random UUID, so each instance holds its own conversation. sendMessage passes
 * non-blank text, the session and the client to RequestJavaV2Task, and close releases the client.
 */
package com.lorvadex.ai.manager

import android.app.Activity
import android.util.Log
import com.google.api.gax.core.FixedCredentialsProvider
import com.google.auth.oauth2.GoogleCredentials
import com.google.auth.oauth2.ServiceAccountCredentials
import com.google.cloud.dialogflow.v2.QueryInput
import com.google.cloud.dialogflow.v2.SessionName
import com.google.cloud.dialogflow.v2.SessionsClient
import com.google.cloud.dialogflow.v2.SessionsSettings
import com.google.cloud.dialogflow.v2.TextInput
import com.lorvadex.ai.R
import java.util.UUID

class DialogFlowManager(private val activity: Activity) {

    private var uuid: String = UUID.randomUUID().toString()
    private lateinit var sessionsClient: SessionsClient
    private lateinit var sessions: SessionName

    init {
        try {

            // If any step in this block throws, the error is only logged and both lateinit fields
            // stay unset. sendMessage needs this setup to have succeeded.
            val stream = activity.resources.openRawResource(R.raw.credential)
            val googleCredentials = GoogleCredentials.fromStream(stream)
            stream.close()

            val projectId = (googleCredentials as ServiceAccountCredentials).projectId
            val settingsBuilder = SessionsSettings.newBuilder()
            // The system property dialogflow.endpoint optionally overrides the endpoint; without
            // it, the library default is used.
            System.getProperty("dialogflow.endpoint")?.let { settingsBuilder.setEndpoint(it) }
            val sessionsSettings = settingsBuilder.setCredentialsProvider(FixedCredentialsProvider.create(googleCredentials)).build()

            sessionsClient = SessionsClient.create(sessionsSettings)
            sessions = SessionName.of(projectId, uuid)

        } catch (ex: Exception) {
            Log.e("INIT DIALOGFLOW", ex.toString())
        }
    }

    fun sendMessage(pesan: String) {
        // Text that is only whitespace is dropped. Other text is sent untrimmed, with the language
        // code id-ID.
        if (pesan.trim().isNotEmpty()) {
            val input = QueryInput.newBuilder().setText(TextInput.newBuilder().setText(pesan).setLanguageCode("id-ID")).build()
            RequestJavaV2Task(this.activity, sessions, sessionsClient, input).execute()
        }
    }

    /** Releases the client's channel and threads; called when the screen is destroyed. */
    fun close() {
        // The check lets close run safely even when setup failed and the client was never created.
        if (::sessionsClient.isInitialized) sessionsClient.close()
    }
}
