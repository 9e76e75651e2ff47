// Stand-in for the app's backend (ApiManager's URL_TARGET), which cannot be reached here: an HTTP
// server for POST /chat and POST /feedback with the form fields and x-auth-token header that
// JsonPlaceHolderApi sends. It refuses a request without the right token (401), records each
// accepted one and answers with it as the JSON of ChatObject or Feedback.
package com.lorvadex.ai.stubs

import com.google.gson.Gson
import com.lorvadex.ai.model.ChatObject
import com.lorvadex.ai.model.Feedback
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class BackendStub(private val token: String) {

    class Received(val path: String, val fields: Map<String, String>)

    val received = CopyOnWriteArrayList<Received>()
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)

    val url: String get() = "http://localhost:${server.address.port}/"

    init {
        server.createContext("/chat") { exchange ->
            handle(exchange) { f ->
                ChatObject().apply {
                    user = f["user"] ?: ""
                    message = f["message"] ?: ""
                    botReply = f["botReply"] ?: ""
                    isFallback = f["isFallback"] ?: ""
                }
            }
        }
        server.createContext("/feedback") { exchange ->
            handle(exchange) { f -> Feedback().apply { user = f["user"] ?: ""; feedback = f["feedback"] ?: "" } }
        }
        server.start()
    }

    private fun handle(exchange: HttpExchange, body: (Map<String, String>) -> Any) {
        val reply = if (exchange.requestMethod != "POST") {
            405 to "{\"error\":\"POST only\"}"
        } else if (exchange.requestHeaders.getFirst("x-auth-token") != token) {
            401 to "{\"error\":\"token\"}"
        } else {
            val fields = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&").filter { it.isNotEmpty() }
                .associate { pair ->
                    val (key, value) = (pair.split("=", limit = 2) + "").take(2).map { URLDecoder.decode(it, "UTF-8") }
                    key to value
                }
            received.add(Received(exchange.requestURI.path, fields))
            200 to Gson().toJson(body(fields))
        }
        val bytes = reply.second.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.first, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    fun stop() {
        server.stop(0)
    }
}
