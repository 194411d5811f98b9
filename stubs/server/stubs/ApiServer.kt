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
        route("GET", "free-tests") { c ->
            val owner = c.query["type"] == "owner"
            if (c.user.str("role") != if (owner) "tutor" else "student") throw HttpError(403, "Not allowed")
            val found = list("freeTests").filter {
                it.str("parentId") == c.query["folderId"] && it.str("name")!!.contains(c.query["search"].orEmpty(), true) &&
                    if (owner) it.str("ownerId") == c.user.str("id") else it.str("type") == "test"
            }.sortedWith(if (c.query["sortBy"] == "name") compareBy { it.str("name") } else compareByDescending { it["createdAt"].asLong })
            data("testFolderList" to found.drop(c.query["offset"]!!.toInt()).take(c.query["limit"]!!.toInt()).map(::freeItem),
                "total" to found.size)
        }
        route("DELETE", "free-tests/{id}") { c -> remove(owned(c, "test")) }
        route("DELETE", "free-tests/folders/{id}") { c -> remove(owned(c, "folder")) }
        route("PATCH", "free-tests/folders/{id}") { c -> owned(c, "folder").add("name", c.body["name"]) }
        route("PATCH", "free-tests/{id}/timeline") { c ->
            val test = owned(c, "test")
            listOf("epochStartTime", "epochEndTime", "noOfAttempts").forEach { test.add(it, c.body[it]) }
        }
        route("GET", "free-tests/share/{id}") { c ->
            val test = list("freeTests").firstOrNull { it.str("sharedTestid") == c.params[0] } ?: throw HttpError(404, "Not shared")
            mapOf("data" to "${url}shared/${test.str("id")}")
        }
        route("GET", "free-tests/importable") { mapOf("data" to list("importableTests")) }
        route("POST", "free-tests/import") { c ->
            val test = list("importableTests").firstOrNull { it.str("id") == c.body.str("testId") } ?: throw HttpError(404, "No such test")
            data["freeTests"].asJsonArray.add(Gson().toJsonTree(mapOf("id" to "t${list("freeTests").size + 1}", "parentId" to "",
                "type" to "test", "name" to test.str("name"), "ownerId" to c.user["id"], "noOfAttempts" to -1,
                "createdAt" to list("freeTests").maxOf { it["createdAt"].asLong } + 1)))
        }
        server.createContext("/") { exchange -> handle(exchange) }
    }

    /** A test row as the app gets it: its category, links and share targets follow from its data. */
    private fun freeItem(item: JsonObject) = item.deepCopy().apply {
        if (str("type") != "test") return@apply
        val page = "${url}tests/${str("id")}"
        fun link(screen: String, to: String) = Gson().toJsonTree(mapOf("deeplink" to mapOf("screen" to screen, "paramOne" to to)))
        val upcoming = (get("epochStartTime")?.takeUnless { it.isJsonNull }?.asLong ?: 0) > System.currentTimeMillis()
        addProperty("testCategory", if (upcoming) "UpComing" else "Live")
        addProperty("testURL", page)
        add("testPreview", link("WEB", "$page/preview"))
        add("whatsappShare", link("EXTERNAL", "https://wa.me/?text=$page"))
        if ((get("attempts")?.asInt ?: 0) > 0) add("testStats", link("WEB", "$page/stats"))
    }

    private fun owned(c: Call, type: String) = list("freeTests").firstOrNull {
        it.str("id") == c.params[0] && it.str("type") == type && it.str("ownerId") == c.user.str("id")
    } ?: throw HttpError(404, "Not found")

    private fun remove(item: JsonObject) {
        list("freeTests").filter { it.str("parentId") == item.str("id") }.forEach(::remove)
        data["freeTests"].asJsonArray.remove(item)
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
