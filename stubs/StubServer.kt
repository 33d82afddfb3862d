// Stand-in for the real MiWash back end (not a defect): a small HTTP server on the loopback with
// in-memory state seeded from stubs/seed.json, serving every endpoint in data/remote/api.
package stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.MultipartReader
import okio.buffer
import okio.source

/** A request as the handlers see it: the route after "/api/", query, JSON or multipart fields, files. */
internal class Req(
    val method: String,
    val route: String,
    val query: Map<String, String>,
    val body: JsonObject,
    val files: List<Upload>,
    val authorization: String?,
) {
    /** A trimmed, non-blank text value from the query or the body, or null. */
    fun text(key: String): String? {
        val raw = query[key] ?: body.get(key)?.takeIf { it.isJsonPrimitive }?.asString
        return raw?.trim()?.ifEmpty { null }
    }
    fun int(key: String): Int? = text(key)?.toIntOrNull()
    fun double(key: String): Double? = text(key)?.toDoubleOrNull()
    fun bool(key: String): Boolean = text(key)?.lowercase() in setOf("true", "1", "yes")
    fun has(key: String): Boolean = query.containsKey(key) || body.has(key)
    fun array(key: String): List<JsonElement> = body.get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.toList().orEmpty()
}

internal class Upload(val name: String, val filename: String, val bytes: ByteArray)

internal class Reply(val code: Int, val body: Any?)

/** Thrown by handlers to answer with an error body; every error body carries a message. */
internal class Fail(val code: Int, val body: Map<String, Any?>) : RuntimeException(body["message"]?.toString())

internal fun fail(code: Int, message: String, vararg extra: Pair<String, Any?>): Nothing =
    throw Fail(code, linkedMapOf<String, Any?>("message" to message).apply { putAll(extra) })

/** 422 with Laravel-style field errors; the first message doubles as the summary. */
internal fun invalid(errors: Map<String, List<String>>): Nothing =
    fail(422, errors.values.first().first(), "errors" to errors)

internal fun invalid(field: String, message: String): Nothing = invalid(mapOf(field to listOf(message)))

private class Route(val method: String, pattern: String, val handle: (Req, List<Int>) -> Reply) {
    val regex = Regex("^" + pattern.replace(Regex("\\{[a-z]+}"), "([0-9]+)") + "$")
}

class StubServer(private val port: Int = DEFAULT_PORT, seedFile: File = File("stubs/seed.json")) {
    private val data = StubData(Seed.read(seedFile))
    private val gson = GsonBuilder().serializeNulls().create()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    private val routes: List<Route> = with(data) {
        val d = "v1/device"
        val v = "$d/sites/{site}/vehicles/{vehicle}"
        listOf(
            Route("POST", "$d/admin-pin/validate") { r, _ -> validateAdminPin(r) },
            Route("POST", "$d/configure") { r, _ -> configure(r) },
            Route("GET", "$d/service-types") { _, _ -> Reply(200, mapOf("data" to serviceTypes.map(::serviceTypeJson))) },
            Route("POST", "$d/fcm-token") { r, _ -> fcmToken(r) },
            Route("GET", "$d/site-users") { r, _ -> siteUsers(r) },
            Route("POST", "$d/clock") { r, _ -> clock(r) },
            Route("GET", "$d/customers") { r, _ -> customersList(r) },
            Route("GET", "$d/sites/{site}/job-form/dropdowns") { r, p -> dropdowns(r, p[0]) },
            Route("GET", "$d/sites/{site}/vehicles") { r, p -> listVehicles(r, p[0]) },
            Route("POST", "$d/sites/{site}/vehicles") { r, p -> createVehicle(r, p[0]) },
            Route("GET", v) { r, p -> showVehicle(r, p[0], p[1]) },
            Route("PATCH", v) { r, p -> updateVehicle(r, p[0], p[1]) },
            Route("PATCH", "$v/status") { r, p -> updateStatus(r, p[0], p[1]) },
            Route("POST", "$v/join-wash") { r, p -> joinWash(r, p[0], p[1]) },
            Route("PATCH", "$v/cancel") { r, p -> cancel(r, p[0], p[1]) },
            Route("PATCH", "$v/uncancel") { r, p -> uncancel(r, p[0], p[1]) },
            Route("POST", "$v/images") { r, p -> uploadImages(r, p[0], p[1]) },
            Route("DELETE", "$v/images") { r, p -> deleteImages(r, p[0], p[1]) },
            Route("POST", "$v/purchase-order") { r, p -> linkPurchaseOrder(r, p[0], p[1]) },
            Route("POST", "auth/login/pin") { r, _ -> login(r) },
            Route("POST", "auth/logout") { r, _ -> logout(r) },
        )
    }

    /** Binds 127.0.0.1:port and starts serving; returns this. */
    fun start(): StubServer {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { exchange -> exchange.use { serve(it) } }
        executor = Executors.newFixedThreadPool(4) { Thread(it, "stub-server").apply { isDaemon = true } }
        http.executor = executor
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        if (exchange.requestMethod == "GET" && path.startsWith("/storage/")) {
            val bytes = synchronized(data) { data.files[decode(path.removePrefix("/storage/"))] }
            if (bytes == null) return send(exchange, Reply(404, mapOf("message" to "Not found")))
            exchange.responseHeaders.add("Content-Type", "image/jpeg")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.write(bytes)
            return
        }
        val reply = try {
            val at = path.indexOf("/api/")
            if (at < 0) fail(404, "Not found")
            val route = path.substring(at + "/api/".length).trimEnd('/')
            val candidates = routes.mapNotNull { r -> r.regex.matchEntire(route)?.let { r to it } }
            val (match, groups) = candidates.firstOrNull { it.first.method == exchange.requestMethod }
                ?: if (candidates.isEmpty()) fail(404, "Not found") else fail(405, "Method not allowed")
            val req = readRequest(exchange, route)
            synchronized(data) { match.handle(req, groups.groupValues.drop(1).map(String::toInt)) }
        } catch (f: Fail) {
            Reply(f.code, f.body)
        } catch (e: Exception) {
            Reply(500, mapOf("message" to "Server error: ${e.message}"))
        }
        send(exchange, reply)
    }

    private fun readRequest(exchange: HttpExchange, route: String): Req {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (k, value) = (it.split('=', limit = 2) + "").take(2)
            decode(k) to decode(value)
        }
        val contentType = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        var body = JsonObject()
        val files = mutableListOf<Upload>()
        if (contentType.startsWith("multipart/")) {
            val boundary = Regex("boundary=\"?([^\";]+)\"?").find(contentType)?.groupValues?.get(1)
                ?: fail(400, "Missing multipart boundary")
            MultipartReader(exchange.requestBody.source().buffer(), boundary).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"].orEmpty()
                    val name = Regex("(?:^|;)\\s*name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                    val filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    val bytes = part.body.readByteArray()
                    if (filename != null) files += Upload(name, filename, bytes)
                    else body.add(name, JsonPrimitive(String(bytes, Charsets.UTF_8)))
                }
            }
        } else {
            val raw = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            if (raw.isNotBlank()) {
                body = runCatching { JsonParser.parseString(raw).asJsonObject }.getOrNull()
                    ?: fail(400, "The request body is not a JSON object.")
            }
        }
        return Req(exchange.requestMethod, route, query, body, files, exchange.requestHeaders.getFirst("Authorization"))
    }

    private fun send(exchange: HttpExchange, reply: Reply) {
        val bytes = gson.toJson(reply.body ?: emptyMap<String, Any>()).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun decode(s: String): String = URLDecoder.decode(s, Charsets.UTF_8)

    companion object {
        const val DEFAULT_PORT = 8787

        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toIntOrNull() ?: DEFAULT_PORT
            val seed = File(args.getOrNull(1) ?: "stubs/seed.json")
            val server = StubServer(port, seed).start()
            println("MiWash stub back end on http://127.0.0.1:$port/api/ (dev: /dev/api/, files: /storage/)")
            val done = CountDownLatch(1)
            Runtime.getRuntime().addShutdownHook(Thread { server.stop(); done.countDown() })
            done.await()
        }
    }
}
