/*
 * Wraps the backend's HTTP endpoints in suspend functions that return decoded models. The
 * endpoints cover news, app and push settings, squad and staff, matches, standings and fan-secret
 * tickets. Ordinary calls go through a JSON-configured client with short timeouts. The news event
 * stream uses a second client without time limits, and NewsStreamReader reads that response inside
 * a cold flow. Lookups by id turn a 404 into null and other non-2xx statuses into
 * IllegalStateException through check, while fan-secret calls throw FanSecretHttpException
 * carrying the status and a message taken from the error body.
 */
package ru.prilalix.shared.data.remote.backend

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.prepareGet
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsBytes
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

import kotlin.time.Instant

import ru.prilalix.shared.domain.model.CareerEntry
import ru.prilalix.shared.domain.model.FanIssueRequest
import ru.prilalix.shared.domain.model.FanIssueResponse
import ru.prilalix.shared.domain.model.FanIssuedTicket
import ru.prilalix.shared.domain.model.FanMyTicketsResponse
import ru.prilalix.shared.domain.model.FanRedeemRequest
import ru.prilalix.shared.domain.model.FanRedeemResponse
import ru.prilalix.shared.domain.model.FanReturnRequest
import ru.prilalix.shared.domain.model.FanSecretActivateRequest
import ru.prilalix.shared.domain.model.FanSecretActivateResponse
import ru.prilalix.shared.domain.model.FanSecretConfig
import ru.prilalix.shared.domain.model.LeaguePlayerStatCategory
import ru.prilalix.shared.domain.model.Match
import ru.prilalix.shared.domain.model.NewsItem
import ru.prilalix.shared.domain.model.Player
import ru.prilalix.shared.domain.model.PublicAppConfig
import ru.prilalix.shared.domain.model.PushPreferences
import ru.prilalix.shared.domain.model.StaffMember
import ru.prilalix.shared.domain.model.Standing
import ru.prilalix.shared.domain.model.StandingsMode

/**
 * baseUrl is read only to build the two default clients, so callers that pass their own clients
 * must set the base URL on those clients themselves.
 */
class LeningradetsApi(
    baseUrl: String = DataSourceConfig.apiBaseUrl,
    private val client: HttpClient = createClient(baseUrl),
    private val streamClient: HttpClient = createStreamClient(baseUrl),
) {

    /**
     * Returns one offset-based page of news; since and installationId are added to the query only
     * when they are non-null.
     */
    suspend fun news(
        offset: Int,
        limit: Int = BackendConstants.NEWS_PAGE_SIZE,
        since: Instant? = null,
        installationId: String? = null,
    ): PageResponse<NewsItem> =
        client.get("/api/v1/news") {
            parameter("offset", offset)
            parameter("limit", limit)
            // Instant.toString yields an ISO-8601 timestamp, which is the form the since parameter
            // is sent in.
            since?.let { parameter("since", it.toString()) }
            installationId?.let { parameter("installationId", it) }
        }.body()

    /**
     * Cold flow: each collection opens a new streaming GET. execute keeps the response open only
     * while NewsStreamReader consumes it with this flow's collector, and releases the connection
     * when the reader returns or the collector is cancelled.
     */
    fun newsStream(installationId: String? = null): Flow<NewsStreamMessage> = flow {
        streamClient.prepareGet("/api/v1/news/stream") {
            // Asks for server-sent events; the stream client has no content negotiation, so the
            // body is read raw rather than decoded as JSON.
            header(HttpHeaders.Accept, "text/event-stream")
            installationId?.let { parameter("installationId", it) }
        }.execute { response -> NewsStreamReader(this).invoke(response) }
    }

    suspend fun appConfig(installationId: String? = null): PublicAppConfig =
        client.get("/api/v1/app/config") {
            installationId?.let { parameter("installationId", it) }
        }.body()

    suspend fun pushPreferences(installationId: String): PushPreferences =
        client.get("/api/v1/push/preferences") {
            parameter("installationId", installationId)
        }.body()

    suspend fun updatePushPreferences(body: PushPreferences): Unit {
        client.put("/api/v1/push/preferences") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }
    }

    /**
     * A 404 is an expected "no such item" and returns null before the status check. Any other
     * non-2xx status, such as 500, throws IllegalStateException with "HTTP 500 for
     * /api/v1/news/<id>".
     */
    suspend fun newsById(id: String, installationId: String? = null): NewsItem? {
        val response = client.get("/api/v1/news/$id") {
            installationId?.let { parameter("installationId", it) }
        }
        if (response.status == HttpStatusCode.NotFound) return null
        check(response.status.value in 200..299) {
            "HTTP ${response.status.value} for /api/v1/news/$id"
        }
        return response.body()
    }

    suspend fun squad(): List<Player> = client.get("/api/v1/teams/291/squad").body()

    /**
     * Follows the same 404-to-null rule as newsById, through getOrNull.
     */
    suspend fun playerById(id: String): Player? = client.getOrNull("/api/v1/teams/291/squad/$id")

    suspend fun playerCareer(tmPlayerId: String): List<CareerEntry> =
        client.get("/api/v1/teams/291/squad/$tmPlayerId/career").body()

    suspend fun coaches(): List<StaffMember> = client.get("/api/v1/teams/291/staff/coaches").body()

    suspend fun adminStaff(): List<StaffMember> = client.get("/api/v1/teams/291/staff/admin").body()

    suspend fun fixtures(): List<Match> = client.get("/api/v1/matches/fixtures").body()

    /**
     * offset and limit are always sent, and limit defaults to the results page size.
     */
    suspend fun matchResults(
        offset: Int,
        limit: Int = BackendConstants.MATCH_RESULTS_PAGE_SIZE,
    ): PageResponse<Match> =
        client.get("/api/v1/matches/results") {
            parameter("offset", offset)
            parameter("limit", limit)
        }.body()

    suspend fun matchById(id: String): Match? = client.getOrNull("/api/v1/matches/$id")

    suspend fun standings(mode: StandingsMode): List<Standing> =
        client.get("/api/v1/standings") {
            // Sends the enum constant's name verbatim, so renaming a StandingsMode constant
            // changes the query value the server sees.
            parameter("mode", mode.name)
        }.body()

    suspend fun leaguePlayerStats(): List<LeaguePlayerStatCategory> =
        client.get("/api/v1/standings/player-stats").body()

    suspend fun registerPushToken(body: PushTokenRequest): Unit {
        client.post("/api/v1/push/tokens") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }
    }

    suspend fun unregisterPushToken(body: PushTokenDeleteRequest): Unit {
        client.post("/api/v1/push/tokens/delete") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }
    }

    suspend fun fanSecretConfig(installationId: String? = null): FanSecretConfig =
        client.get("/api/v1/fan-secret/config") {
            installationId?.let { parameter("installationId", it) }
        }.body()

    /**
     * Fan-secret calls decode only 2xx bodies; any other status becomes FanSecretHttpException
     * through fanSecretBody, so callers can show the server's error text.
     */
    suspend fun fanSecretActivate(body: FanSecretActivateRequest): FanSecretActivateResponse =
        client.post("/api/v1/fan-secret/activate") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.fanSecretBody()

    suspend fun fanSecretListMyTickets(installationId: String): FanMyTicketsResponse =
        client.get("/api/v1/fan-secret/tickets") {
            parameter("installationId", installationId)
        }.fanSecretBody()

    suspend fun fanSecretRedeem(body: FanRedeemRequest): FanRedeemResponse =
        client.post("/api/v1/fan-secret/redeem") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.fanSecretBody()

    suspend fun fanSecretIssue(body: FanIssueRequest): FanIssueResponse =
        client.post("/api/v1/fan-secret/issue") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.fanSecretBody()

    suspend fun fanSecretReturnTicket(ticketId: String, body: FanReturnRequest): FanIssuedTicket =
        client.post("/api/v1/fan-secret/tickets/$ticketId/return") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.fanSecretBody()

    /**
     * Returns the raw PDF bytes. Ktor's parameter skips null values, so a null installationId
     * sends no query parameter at all.
     */
    suspend fun fanSecretTicketPdf(ticketId: String, installationId: String?): ByteArray {
        val path = "/api/v1/fan-secret/tickets/$ticketId/pdf"
        val response = client.get(path) {
            parameter("installationId", installationId)
        }
        // The status is checked here rather than through fanSecretBody because the body is bytes,
        // not a model, and the fallback message names the path.
        if (response.status.value !in 200..299) {
            val fallback = "HTTP ${response.status.value} for $path"
            val message = response.fanSecretErrorMessage(fallback)
            throw FanSecretHttpException(response.status.value, message)
        }
        return response.bodyAsBytes()
    }

    /**
     * Inline and reified so that body() can decode into the caller's T.
     */
    private suspend inline fun <reified T> HttpResponse.fanSecretBody(): T {
        val status = status
        if (status.value !in 200..299) {
            // HttpStatusCode prints as its code and description, so the fallback reads like "HTTP
            // 403 Forbidden".
            val fallback = "HTTP $status"
            val message = fanSecretErrorMessage(fallback)
            throw FanSecretHttpException(status.value, message)
        }
        return body()
    }

    /**
     * Builds a message from an error response in order of preference. A trimmed, non-empty "error"
     * string from a JSON object body wins, then up to 200 characters of the trimmed raw body, then
     * fallback when the body is empty or unreadable. For example, {"error":" Sold out "} gives
     * "Sold out", and a 500-character HTML page gives its first 200 characters.
     */
    private suspend fun HttpResponse.fanSecretErrorMessage(fallback: String): String {
        val text =
            try {
                bodyAsText()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                ""
            }
        val raw = text.trim()
        if (raw.isEmpty()) return fallback
        val parsed =
            try {
                val errorJson = AppJson.json.decodeFromString<JsonObject>(raw)
                // A missing key, a JSON null or a blank string yields null here. A non-primitive
                // value, non-object JSON or non-JSON text throws instead, lands in the catch below
                // and falls through to the raw text.
                errorJson["error"]?.jsonPrimitive?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                null
            }
        return parsed ?: raw.take(200).ifBlank { fallback }
    }

    /**
     * Generic form of the 404-to-null lookup used by playerById and matchById; it is reified so
     * the response decodes into the requested model.
     */
    private suspend inline fun <reified T> HttpClient.getOrNull(path: String): T? {
        val response = get(path)
        if (response.status == HttpStatusCode.NotFound) return null
        check(response.status.value in 200..299) {
            "HTTP ${response.status.value} for $path"
        }
        return response.body()
    }

    companion object {
        /**
         * Default client: JSON bodies are decoded with AppJson.json, and relative paths resolve
         * against baseUrl. The whole request is capped at 8 seconds, connecting at 5 and an idle
         * socket at 8.
         */
        private fun createClient(baseUrl: String) = HttpClient {
            install(ContentNegotiation) { json(AppJson.json) }
            install(HttpTimeout) {
                requestTimeoutMillis = 8_000
                connectTimeoutMillis = 5_000
                socketTimeoutMillis = 8_000
            }
            defaultRequest { url(baseUrl) }
        }

        /**
         * Stream client: connecting is still limited to 5 seconds, but the request and socket
         * timeouts are Long.MAX_VALUE so a long-lived event stream with quiet gaps is not cut off.
         */
        private fun createStreamClient(baseUrl: String) = HttpClient {
            install(HttpTimeout) {
                connectTimeoutMillis = 5_000
                requestTimeoutMillis = Long.MAX_VALUE
                socketTimeoutMillis = Long.MAX_VALUE
            }
            defaultRequest { url(baseUrl) }
        }
    }
}
