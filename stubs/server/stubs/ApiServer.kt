// Stand-in for the app's API server (not to be had here): JDK HTTP server and Gson over in-memory
// data seeded from stubs/seed.json; every route works on it for the signed-in user.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate

class ApiServer(port: Int = 0) {
    val data: JsonObject = JsonParser.parseString(File("stubs/seed.json").readText()).asJsonObject
    val requests = mutableListOf<String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val routes = mutableListOf<Triple<String, Regex, (Call) -> Any?>>()
    val url get() = "http://localhost:${server.address.port}/"

    class HttpError(val status: Int) : Exception("HTTP $status")

    class Call(private val exchange: HttpExchange, val user: JsonObject, val params: List<String>) {
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body: JsonObject by lazy { JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject }
        fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
        fun can(permission: String) = permission in user.strings("permissions")
        fun has(item: JsonObject, search: String = query["search"].orEmpty()) = item.str("name")!!.contains(search, true)
        fun page(found: List<Any>, key: String) =
            data(key to found.drop(query["offset"]!!.toInt()).take(query["limit"]!!.toInt()), "total" to found.size)
    }

    fun list(name: String): List<JsonObject> = data[name].asJsonArray.map { it.asJsonObject }

    fun user(role: String) = list("users").first { it.str("role") == role }

    private fun find(name: String, id: String?) = list(name).firstOrNull { it.str("id") == id } ?: throw HttpError(404)

    private fun route(method: String, path: String, handler: (Call) -> Any?) {
        routes += Triple(method, Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)")), handler)
    }

    init {
        route("GET", "students/dashboard") { c ->
            val codes = c.user.strings("batches")
            data("totalTests" to list("batchTests").count { it.str("batchCode") in codes },
                "batchList" to list("batches").filter { it.str("batchCode") in codes })
        }
        route("GET", "students/batches/{code}/tests") { c ->
            if (c.params[0] !in c.user.strings("batches")) throw HttpError(404)
            mapOf("testsList" to list("batchTests").filter { it.str("batchCode") == c.params[0] }.sortedBy { it.str("testDate") })
        }
        route("GET", "free-tests") { c ->
            val owner = c.query["type"] == "owner"
            if (c.user.str("role") != if (owner) "tutor" else "student") throw HttpError(403)
            c.page(list("freeTests").filter {
                it.str("parentId") == c.query["folderId"] && c.has(it) && if (owner) it.str("ownerId") == c.user.str("id") else it.str("type") == "test"
            }.sortedWith(if (c.query["sortBy"] == "name") compareBy { it.str("name") } else compareByDescending { it["createdAt"].asLong })
                .map(::freeItem), "testFolderList")
        }
        route("DELETE", "free-tests/{id}") { c -> remove(owned(c, "test")) }
        route("DELETE", "free-tests/folders/{id}") { c -> remove(owned(c, "folder")) }
        route("PATCH", "free-tests/folders/{id}") { c -> owned(c, "folder").add("name", c.body["name"]) }
        route("PATCH", "free-tests/{id}/timeline") { c -> owned(c, "test").apply { c.body.entrySet().forEach { (k, v) -> add(k, v) } } }
        route("GET", "free-tests/share/{id}") { c ->
            val test = list("freeTests").firstOrNull { it.str("sharedTestid") == c.params[0] } ?: throw HttpError(404)
            data("${url}shared/${test.str("id")}")
        }
        route("GET", "free-tests/importable") { data(list("importableTests")) }
        route("POST", "free-tests/import") { c ->
            data["freeTests"].asJsonArray.add(find("importableTests", c.body.str("testId")).deepCopy().apply {
                addProperty("id", "t${list("freeTests").size + 1}")
                addProperty("parentId", "")
                addProperty("type", "test")
                add("ownerId", c.user["id"])
                addProperty("noOfAttempts", -1)
                addProperty("createdAt", list("freeTests").maxOf { it["createdAt"].asLong } + 1)
            })
        }
        list("events").forEach { it.addProperty("date", LocalDate.now().plusDays(it["dayOffset"].asLong).toString()) }
        route("GET", "timetable/events") { c ->
            if (!c.can("view_timetable")) throw HttpError(403)
            val filters = c.query["filters"].orEmpty().split(",").filter { it.isNotEmpty() }
            c.page(list("events").filter { event ->
                event.str("date") == c.query["date"] && c.has(event) && (filters.isEmpty() || filters.any {
                    event.str("kind") == listOf("class", "test", "other")[it.toInt() - 1] &&
                        (it != "1" || c.query["mode"] != "1" || event.str("ownerId") == c.user.str("id"))
                })
            }.sortedBy { it.str("startTime") }, "events")
        }
        route("DELETE", "timetable/events/{id}") { c -> data["events"].asJsonArray.remove(event(c)).let { null } }
        route("PUT", "timetable/events/{id}") { c -> event(c).apply { c.body.entrySet().forEach { (k, v) -> add(k, v) } } }
        route("POST", "timetable/events") { c ->
            if (!c.can("manage_events")) throw HttpError(403)
            data["events"].asJsonArray.add(c.body.apply {
                addProperty("id", "e${list("events").size + 1}")
                addProperty("kind", "class")
                add("ownerId", c.user["id"])
            })
        }
        route("GET", "tests/{id}/link") { c -> data(find("tests", c.params[0]).deepCopy().apply { addProperty("testId", str("id")) }) }
        route("GET", "tests/{id}/instructions") { c ->
            val test = find("tests", c.params[0])
            if (c.header("cms-token") != test.str("cmsAccessToken")) throw HttpError(403)
            data(test.str("instructions"))
        }
        server.createContext("/") { exchange -> handle(exchange) }
    }

    private fun freeItem(item: JsonObject) = item.deepCopy().apply {
        if (str("type") != "test") return@apply
        val page = "${url}tests/${str("id")}"
        fun link(screen: String, to: String) = Gson().toJsonTree(mapOf("deeplink" to mapOf("screen" to screen, "paramOne" to to)))
        addProperty("testCategory", if ((str("epochStartTime")?.toLong() ?: 0) > System.currentTimeMillis()) "UpComing" else "Live")
        addProperty("testURL", page)
        add("testPreview", link("WEB", "$page/preview"))
        add("whatsappShare", link("EXTERNAL", "https://wa.me/?text=$page"))
        if ((get("attempts")?.asInt ?: 0) > 0) add("testStats", link("WEB", "$page/stats"))
    }

    private fun event(c: Call) = if (c.can("manage_events")) find("events", c.params[0]) else throw HttpError(403)

    private fun owned(c: Call, type: String) =
        find("freeTests", c.params[0]).takeIf { it.str("type") == type && it.str("ownerId") == c.user.str("id") } ?: throw HttpError(404)

    private fun remove(item: JsonObject) {
        list("freeTests").filter { it.str("parentId") == item.str("id") }.forEach(::remove)
        data["freeTests"].asJsonArray.remove(item)
    }

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            synchronized(data) {
                requests += "${exchange.requestMethod} ${exchange.requestURI}"
                val user = list("users").firstOrNull { it.str("token") == exchange.requestHeaders.getFirst("x-access-token") }
                    ?: throw HttpError(401)
                val path = exchange.requestURI.path.trim('/')
                val (_, regex, handler) = routes.firstOrNull { it.first == exchange.requestMethod && it.second.matches(path) }
                    ?: throw HttpError(404)
                200 to handler(Call(exchange, user, regex.matchEntire(path)!!.groupValues.drop(1)))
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
        fun JsonObject.strings(key: String) = this[key].asJsonArray.map { it.asString }
        fun data(value: Any?) = mapOf("data" to value)
        fun data(vararg fields: Pair<String, Any?>) = data(mapOf(*fields))
    }
}
