// Stand-in for the app's API server, which can't be had here: the JDK's HTTP server and Gson over
// in-memory data seeded from stubs/seed.json. Every route works on that data for the signed-in user.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class ApiServer(port: Int = 0) {
    val data: JsonObject = JsonParser.parseString(File("stubs/seed.json").readText()).asJsonObject
    val requests = mutableListOf<String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val routes = mutableListOf<Triple<String, Regex, (Call) -> Any?>>()
    val url get() = "http://localhost:${server.address.port}/"

    class HttpError(val status: Int, message: String) : Exception(message)

    class Call(private val exchange: HttpExchange, val user: JsonObject, val params: List<String>) {
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body: JsonObject by lazy { JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject }
    }

    fun list(name: String): List<JsonObject> = data[name].asJsonArray.map { it.asJsonObject }

    fun user(role: String) = list("users").first { it.str("role") == role }

    private fun route(method: String, path: String, handler: (Call) -> Any?) {
        routes += Triple(method, Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)")), handler)
    }

    init {
        route("GET", "students/dashboard") { c ->
            val codes = c.user["batches"].asJsonArray.strings()
            data("totalTests" to list("batchTests").count { it.str("batchCode") in codes },
                "batchList" to list("batches").filter { it.str("batchCode") in codes })
        }
        route("GET", "students/batches/{code}/tests") { c ->
            if (c.params[0] !in c.user["batches"].asJsonArray.strings()) throw HttpError(404, "Batch not found")
            mapOf("testsList" to list("batchTests").filter { it.str("batchCode") == c.params[0] }.sortedBy { it.str("testDate") })
        }
        server.createContext("/") { exchange -> handle(exchange) }
    }

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            synchronized(data) {
                requests += "${exchange.requestMethod} ${exchange.requestURI}"
                val user = list("users").firstOrNull { it.str("token") == exchange.requestHeaders.getFirst("x-access-token") }
                    ?: throw HttpError(401, "Not signed in")
                val path = exchange.requestURI.path.trim('/')
                val (_, regex, handler) = routes.firstOrNull { it.first == exchange.requestMethod && it.second.matches(path) }
                    ?: throw HttpError(404, "No such route")
                val call = Call(exchange, user, regex.matchEntire(path)!!.groupValues.drop(1))
                if (call.query["orgId"].let { it != null && it != user.str("orgId") }) throw HttpError(403, "Wrong organisation")
                200 to handler(call)
            }
        } catch (e: HttpError) {
            e.status to mapOf("message" to e.message)
        }
        val bytes = Gson().toJson(body ?: mapOf("message" to "OK")).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    companion object {
        fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
        fun data(vararg fields: Pair<String, Any?>) = mapOf("data" to mapOf(*fields))
        fun JsonArray.strings() = map(JsonElement::getAsString)
    }
}
