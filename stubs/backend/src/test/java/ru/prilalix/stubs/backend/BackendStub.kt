package ru.prilalix.stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.serializer
import ru.prilalix.shared.data.remote.backend.AppJson
import ru.prilalix.shared.data.remote.backend.NewsStreamMessage
import ru.prilalix.shared.data.remote.backend.PageResponse
import ru.prilalix.shared.data.remote.backend.PushTokenDeleteRequest
import ru.prilalix.shared.data.remote.backend.PushTokenRequest
import ru.prilalix.shared.domain.model.AppUpdateInfo
import ru.prilalix.shared.domain.model.CareerEntry
import ru.prilalix.shared.domain.model.LeaguePlayerStatCategory
import ru.prilalix.shared.domain.model.Match
import ru.prilalix.shared.domain.model.MatchStatus
import ru.prilalix.shared.domain.model.NewsItem
import ru.prilalix.shared.domain.model.Player
import ru.prilalix.shared.domain.model.PublicAppConfig
import ru.prilalix.shared.domain.model.PushPreferences
import ru.prilalix.shared.domain.model.StaffMember
import ru.prilalix.shared.domain.model.Standing

/**
 * STAND-IN for the club's backend server (the `/api/v1/...` API that LeningradetsApi calls: news,
 * news stream, app config, push tokens and preferences, squad, staff, careers, matches, standings,
 * player stats, fan secret). That server can't be had here, so this small HTTP server on
 * 127.0.0.1 (free port) replaces it for tests and the launcher: point the app at [baseUrl] with the
 * JVM system property `leningradets.apiBaseUrl`.
 *
 * Its data are the files under `resources/backend/` (the app's own JSON shapes; `{{base}}` becomes
 * [baseUrl] and `{{now±N(d|h|m)}}` an instant relative to the start, so fixtures stay ahead).
 * Every answer is computed from that data and the requests; a run changes the data through the
 * methods below. Images it links to are served as plain generated PNGs, ticket PDFs are built
 * from the ticket's fields.
 */
class BackendStub {
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val executor: ExecutorService =
        Executors.newCachedThreadPool { Thread(it, "backend-stub").apply { isDaemon = true } }

    /** `http://127.0.0.1:<port>`; known from construction (the port is bound at once). */
    val baseUrl: String = "http://127.0.0.1:${server.address.port}"

    internal val startedAt: Instant = Instant.fromEpochSeconds(Clock.System.now().epochSeconds)
    private val files = StubFiles(baseUrl, startedAt)

    private val news = files.list("news.json", NewsItem.serializer())
        .map { item -> files.textOrNull("news/${item.id}.md")?.let { item.copy(body = it) } ?: item }
        .toMutableList()
    private val matches = files.list("matches.json", Match.serializer()).toMutableList()
    private val squad = files.list("squad.json", Player.serializer())
    private val careers = files.read("careers.json", MapSerializer(String.serializer(), ListSerializer(CareerEntry.serializer())))
    private val staff = files.read("staff.json", MapSerializer(String.serializer(), ListSerializer(StaffMember.serializer())))
    private val standings = files.read("standings.json", MapSerializer(String.serializer(), ListSerializer(Standing.serializer())))
    private val playerStats = files.list("player-stats.json", LeaguePlayerStatCategory.serializer())
    private var appConfig = files.read("app-config.json", PublicAppConfig.serializer())
    private val pushPrefs = HashMap<String, PushPreferences>()
    private val pushTokens = LinkedHashMap<String, PushTokenRequest>()
    private val fanSecret = FanSecretDesk(files.read("fan-secret.json", FanSecretData.serializer())) { id -> matches.firstOrNull { it.id == id } }
    private val streams = CopyOnWriteArrayList<LinkedBlockingQueue<String>>()

    /** While false every request (and every open news stream) is dropped without an answer, as offline. */
    @Volatile
    var answering: Boolean = true
        set(value) {
            field = value
            if (!value) streams.forEach { it.put(CLOSE) }
        }

    fun start(): BackendStub = apply {
        server.createContext("/") { exchange -> handle(exchange) }
        server.executor = executor
        server.start()
    }

    fun stop() {
        streams.forEach { it.put(CLOSE) }
        server.stop(0)
        executor.shutdownNow()
    }

    /** Address of a generated placeholder image, as the data files use. */
    fun imageUrl(name: String): String = "$baseUrl/images/$name.png"

    /** News as served, newest first. */
    fun news(): List<NewsItem> = synchronized(this) { news.sortedWith(NEWEST_FIRST) }

    /** Adds the item (or replaces the one with its id) and pushes a "news_item" to every open stream. */
    fun publishNews(item: NewsItem) {
        synchronized(this) {
            news.removeAll { it.id == item.id }
            news += item
        }
        val line = AppJson.json.encodeToString(NewsStreamMessage.serializer(), NewsStreamMessage(NewsStreamMessage.TYPE_NEWS_ITEM, item))
        streams.forEach { it.put("data: $line\n\n") }
    }

    /** News streams the app holds open now; an item published while none is open reaches no one. */
    fun openStreams(): Int = streams.size

    fun match(id: String): Match? = synchronized(this) { matches.firstOrNull { it.id == id } }

    /** Changes a match, e.g. `updateMatch("m-2031") { it.copy(homeScore = 2, minute = 67) }`. */
    fun updateMatch(id: String, change: (Match) -> Match) {
        synchronized(this) {
            val index = matches.indexOfFirst { it.id == id }
            require(index >= 0) { "No match $id" }
            matches[index] = change(matches[index])
        }
    }

    /** Sets the app config's update.latestVersion; null removes the update. */
    fun setLatestVersion(version: String?) {
        synchronized(this) {
            appConfig = appConfig.copy(
                updatedAt = Instant.fromEpochSeconds(Clock.System.now().epochSeconds),
                update = version?.let { (appConfig.update ?: AppUpdateInfo(it)).copy(latestVersion = it) },
            )
        }
    }

    /** Push tokens currently registered for the installation. */
    fun pushTokens(installationId: String): List<PushTokenRequest> =
        synchronized(this) { pushTokens.values.filter { it.installationId == installationId } }

    /** Push preferences last stored for the installation, or null. */
    fun pushPreferences(installationId: String): PushPreferences? = synchronized(this) { pushPrefs[installationId] }

    /** Switches the fan secret off (answers 403 "Fan secret disabled") or on again. */
    fun setFanSecretEnabled(enabled: Boolean) {
        synchronized(this) { fanSecret.enabled = enabled }
    }

    private fun handle(exchange: HttpExchange) {
        if (!answering) return exchange.close()
        val reply = try {
            val path = exchange.requestURI.rawPath
            when {
                path.startsWith("/images/") -> Reply(200, placeholderPng(path.removePrefix("/images/")), "image/png")
                path == "/api/v1/news/stream" && exchange.requestMethod == "GET" -> return stream(exchange)
                path.startsWith("/api/v1/") -> route(exchange, path.removePrefix("/api/v1/").trimEnd('/').split('/'))
                else -> null
            } ?: errorReply(404, "Not found")
        } catch (e: IllegalArgumentException) {
            errorReply(400, "Bad request: ${e.message}")
        } catch (e: RuntimeException) {
            errorReply(500, "Stub failure: $e")
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, reply.body.size.toLong().takeIf { it > 0 } ?: -1)
        exchange.responseBody.use { it.write(reply.body) }
    }

    private fun route(exchange: HttpExchange, seg: List<String>): Reply? {
        val method = exchange.requestMethod
        val query = query(exchange)
        fun at(verb: String, vararg pattern: String) =
            method == verb && seg.size == pattern.size && pattern.indices.all { pattern[it] == "*" || pattern[it] == seg[it] }
        val bodyText by lazy { exchange.requestBody.readBytes().decodeToString() }
        fun <T> body(serializer: KSerializer<T>): T = AppJson.json.decodeFromString(serializer, bodyText)
        val now = Clock.System.now()
        return synchronized(this) {
            when {
                at("GET", "news") -> newsPage(query)
                at("GET", "news", "*") -> news.firstOrNull { it.id == seg[1] }?.let { json(it) }
                at("GET", "app", "config") -> json(appConfig)
                at("GET", "push", "preferences") -> json(pushPrefs[query.required("installationId")] ?: PushPreferences(query.required("installationId")))
                at("PUT", "push", "preferences") -> body(PushPreferences.serializer()).let { pushPrefs[it.installationId] = it; json(it) }
                at("POST", "push", "tokens") -> body(PushTokenRequest.serializer()).let { pushTokens["${it.provider}:${it.token}"] = it; Reply(204, ByteArray(0), JSON) }
                at("POST", "push", "tokens", "delete") -> body(PushTokenDeleteRequest.serializer()).let { pushTokens.remove("${it.provider}:${it.token}"); Reply(204, ByteArray(0), JSON) }
                at("GET", "teams", "291", "squad") -> json(squad)
                at("GET", "teams", "291", "squad", "*") -> squad.firstOrNull { it.id == seg[3] }?.let { json(it) }
                at("GET", "teams", "291", "squad", "*", "career") -> json(careers[seg[3]] ?: emptyList())
                at("GET", "teams", "291", "staff", "*") -> staff[seg[3]]?.let { json(it) }
                // A LIVE match first, then the scheduled ones by kickoff.
                at("GET", "matches", "fixtures") -> json(matches.filter { it.status != MatchStatus.FINISHED }.sortedWith(compareBy({ it.status != MatchStatus.LIVE }, { it.kickoff })))
                at("GET", "matches", "results") -> json(page(matches.filter { it.status == MatchStatus.FINISHED }.sortedByDescending { it.kickoff }, query, 100))
                at("GET", "matches", "*") -> matches.firstOrNull { it.id == seg[1] }?.let { json(it) }
                at("GET", "standings") -> json(standings[query["mode"] ?: "ALL"].orEmpty().sortedBy { it.position })
                at("GET", "standings", "player-stats") -> json(playerStats.map { c -> c.copy(players = c.players.sortedByDescending { it.value }) })
                seg.firstOrNull() == "fan-secret" -> fanSecret.handle(method, seg.drop(1), query, { bodyText }, now)
                else -> null
            }
        }
    }

    /** Plain pages run newest first; a `since` catch-up runs oldest first, as the app prepends each new item in turn. */
    private fun newsPage(query: Map<String, String>): Reply {
        val since = query["since"]?.let { Instant.parse(it) }
        val items = if (since == null) news.sortedWith(NEWEST_FIRST) else news.filter { it.publishedAt > since }.sortedWith(NEWEST_FIRST.reversed())
        return json(page(items, query, 9))
    }

    private fun stream(exchange: HttpExchange) {
        val queue = LinkedBlockingQueue<String>()
        exchange.responseHeaders.add("Content-Type", "text/event-stream; charset=utf-8")
        exchange.responseHeaders.add("Cache-Control", "no-cache")
        exchange.sendResponseHeaders(200, 0)
        streams += queue
        try {
            exchange.responseBody.use { out ->
                var event = ": connected\n\n"
                while (event != CLOSE) {
                    out.write(event.toByteArray())
                    out.flush()
                    event = queue.poll(15, TimeUnit.SECONDS) ?: ": keepalive\n\n"
                }
            }
        } catch (_: IOException) {
            // The app went away.
        } finally {
            streams -= queue
            exchange.close()
        }
    }

    private companion object {
        const val JSON = "application/json; charset=utf-8"
        const val CLOSE = "" // tells a stream's thread to end it
        val NEWEST_FIRST = compareByDescending<NewsItem> { it.publishedAt }.thenByDescending { it.id }

        fun query(exchange: HttpExchange): Map<String, String> =
            exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
                URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8)
            }

        fun Map<String, String>.required(name: String): String = requireNotNull(this[name]) { "$name is required" }

        fun <T> page(items: List<T>, query: Map<String, String>, defaultLimit: Int): PageResponse<T> {
            val offset = query["offset"]?.toInt() ?: 0
            val limit = query["limit"]?.toInt() ?: defaultLimit
            return PageResponse(items.drop(offset).take(limit), offset, limit, offset + limit < items.size)
        }
    }
}

internal class Reply(val status: Int, val body: ByteArray, val type: String)

internal inline fun <reified T> json(value: T, status: Int = 200): Reply =
    Reply(status, AppJson.json.encodeToString(AppJson.json.serializersModule.serializer<T>(), value).toByteArray(), "application/json; charset=utf-8")

/** The error body the app reads: `{"error": message}`. */
internal fun errorReply(status: Int, message: String): Reply =
    Reply(status, JsonObject(mapOf("error" to JsonPrimitive(message))).toString().toByteArray(), "application/json; charset=utf-8")
