// Stand-in for the Dialogflow agent, which cannot be reached here: a gRPC server for
// google.cloud.dialogflow.v2 Sessions/DetectIntent over TLS for localhost, answering from the
// intents of an agent file (stubs/agent.json). A query that contains one of an intent's training
// phrases gets that intent (the longest phrase wins); anything else gets the fallback intent.
package com.lorvadex.ai.stubs

import com.google.cloud.dialogflow.v2.DetectIntentRequest
import com.google.cloud.dialogflow.v2.DetectIntentResponse
import com.google.cloud.dialogflow.v2.Intent
import com.google.cloud.dialogflow.v2.QueryResult
import com.google.cloud.dialogflow.v2.SessionsGrpc
import com.google.gson.Gson
import io.grpc.Server
import io.grpc.netty.shaded.io.grpc.netty.GrpcSslContexts
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContextBuilder
import io.grpc.netty.shaded.io.netty.handler.ssl.SslProvider
import io.grpc.stub.StreamObserver
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory

class DialogflowStub(agentFile: File, keyStore: File, password: String) {

    class AgentIntent(val name: String = "", val phrases: List<String> = listOf(), val replies: List<String> = listOf())
    class Agent(val intents: List<AgentIntent> = listOf(), val fallback: AgentIntent = AgentIntent())

    private val agent = Gson().fromJson(agentFile.readText(), Agent::class.java)
    private val server: Server

    val port: Int get() = server.port

    init {
        // The JDK's TLS, not netty's OpenSSL, which is built for x86 alone: the same on Arm and x86.
        val keys = KeyStore.getInstance("PKCS12")
        keyStore.inputStream().use { keys.load(it, password.toCharArray()) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagers.init(keys, password.toCharArray())
        server = NettyServerBuilder.forAddress(InetSocketAddress("localhost", 0))
            .sslContext(GrpcSslContexts.configure(SslContextBuilder.forServer(keyManagers), SslProvider.JDK).build())
            .addService(object : SessionsGrpc.SessionsImplBase() {
                override fun detectIntent(request: DetectIntentRequest, response: StreamObserver<DetectIntentResponse>) {
                    response.onNext(DetectIntentResponse.newBuilder()
                        .setQueryResult(answer(request.queryInput.text.text, request.queryInput.text.languageCode)).build())
                    response.onCompleted()
                }
            })
            .build().start()
    }

    private fun words(text: String) = " " + text.lowercase().replace(Regex("[^\\p{L}\\p{N}]+"), " ").trim() + " "

    fun answer(text: String, languageCode: String): QueryResult {
        val query = words(text)
        val match = agent.intents.flatMap { intent -> intent.phrases.map { intent to words(it) } }
            .filter { (_, phrase) -> query.contains(phrase) }
            .maxByOrNull { (_, phrase) -> phrase.length }?.first
        val intent = match ?: agent.fallback
        return QueryResult.newBuilder()
            .setQueryText(text)
            .setLanguageCode(languageCode)
            .setFulfillmentText(intent.replies.first())
            .setIntent(Intent.newBuilder().setDisplayName(intent.name).setIsFallback(match == null))
            .build()
    }

    fun stop() {
        server.shutdownNow()
    }
}
