/*
 * Stand-in for the app's backend server, which can't be had here: the login endpoints that
 * ApiService calls, on the JDK's HTTP server at the address of the setting api_base_url. It issues
 * request ids and codes, sends each code as a push through [pushes] (the stand-in for Firebase Cloud
 * Messaging: a run or test hands each push to FirebaseNotificationService.onMessageReceived), checks
 * codes, finds or creates accounts, and answers an error with a status and a JSON reason. It can't
 * check Google's or Truecaller's signatures, so a sign-in payload stands for its account as it is.
 */
package app.taltavan.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue

class LoginServer private constructor(baseUrl: String) {
    private val uri = URI(baseUrl)
    private val server = HttpServer.create(InetSocketAddress(uri.host, uri.port), 0)
    private val accounts = HashMap<String, Long>()
    private val codes = HashMap<String, String>()
    private val blocked = HashSet<String>()
    private val random = SecureRandom()

    /** The data messages sent to the app, in order. */
    val pushes = LinkedBlockingQueue<Map<String, String>>()

    /** Refuses the account of this device id or payload from now on (403). */
    fun block(key: String) = synchronized(this) { blocked.add(key) }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.reader().readText()
        val request = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
        val field = { name: String -> request.get(name)?.takeUnless { it.isJsonNull }?.asString.orEmpty() }
        val (status, answer) = synchronized(this) {
            when (exchange.requestURI.path) {
                "/auth/gcm-code" -> issueCode()
                "/auth/v1/device" -> checkCode(field("requestId"), field("gcmCode")) ?: login("deviceId", field("deviceId"))
                "/auth/device" -> login("deviceId", field("deviceId"))
                "/auth/google", "/auth/truecaller" -> login("payload", field("payload"))
                else -> error(404, "Unknown request")
            }
        }
        val bytes = Gson().toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun error(status: Int, reason: String) = status to mapOf("reason" to reason)

    private fun issueCode(): Pair<Int, Any> {
        val requestId = UUID.randomUUID().toString()
        val code = String.format("%06d", random.nextInt(1_000_000))
        codes[requestId] = code
        pushes.add(mapOf("requestId" to requestId, "gcmCode" to code))
        return 200 to mapOf("requestId" to requestId)
    }

    /** A code is good once, and only for the request it was issued for. */
    private fun checkCode(requestId: String, code: String): Pair<Int, Any>? = when {
        requestId.isEmpty() || code.isEmpty() -> error(400, "requestId and gcmCode are required")
        codes[requestId] != code -> error(401, "Invalid login code")
        else -> {
            codes.remove(requestId)
            null
        }
    }

    private fun login(name: String, key: String): Pair<Int, Any> {
        if (key.isEmpty()) return error(400, "$name is required")
        if (key in blocked) return error(403, "Account blocked")
        val newUser = key !in accounts
        val id = accounts.getOrPut(key) { accounts.size + 1L }
        return 200 to mapOf(
            "id" to id, "authToken" to UUID.randomUUID().toString(), "streamer" to false,
            "isEmpty" to true, "newUser" to newUser
        )
    }

    companion object {
        fun start(baseUrl: String) = LoginServer(baseUrl).apply {
            server.createContext("/", ::handle)
            server.start()
        }
    }
}
