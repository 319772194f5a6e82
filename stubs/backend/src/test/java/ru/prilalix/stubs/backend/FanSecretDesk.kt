package ru.prilalix.stubs.backend

import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Instant
import kotlinx.serialization.Serializable
import ru.prilalix.shared.data.remote.backend.AppJson
import ru.prilalix.shared.data.remote.backend.BackendConstants
import ru.prilalix.shared.domain.model.Club
import ru.prilalix.shared.domain.model.FAN_SECRET_MAX_TICKETS
import ru.prilalix.shared.domain.model.FanIssueRequest
import ru.prilalix.shared.domain.model.FanIssueResponse
import ru.prilalix.shared.domain.model.FanIssuedTicket
import ru.prilalix.shared.domain.model.FanIssuedTicketStatus
import ru.prilalix.shared.domain.model.FanMatchSnapshot
import ru.prilalix.shared.domain.model.FanMyTicketsResponse
import ru.prilalix.shared.domain.model.FanRedeemRequest
import ru.prilalix.shared.domain.model.FanRedeemResponse
import ru.prilalix.shared.domain.model.FanReturnRequest
import ru.prilalix.shared.domain.model.FanSecretActivateRequest
import ru.prilalix.shared.domain.model.FanSecretActivateResponse
import ru.prilalix.shared.domain.model.FanSecretConfig
import ru.prilalix.shared.domain.model.FanTicketGroup
import ru.prilalix.shared.domain.model.Match

/** `fan-secret.json`: the section's settings, its password, the ticketed events and their promo codes. */
@Serializable
internal class FanSecretData(
    val enabled: Boolean,
    val sectionTitle: String,
    val postMatchGraceSeconds: Int,
    val password: String,
    /** Tokens of open unlock links; none configured answers 503. */
    val openUnlockTokens: List<String> = emptyList(),
    val events: List<FanEvent>,
    val promoCodes: List<FanPromoCode>,
)

/** Tickets for one match: a device gets [defaultTicketsPerDevice], or [unlockedMax] with an unlocking code. */
@Serializable
internal class FanEvent(
    val id: String,
    val matchId: String,
    val defaultTicketsPerDevice: Int,
    val unlockedMax: Int,
    val poolSize: Int,
    val returnClosesMinutesBeforeKickoff: Int,
)

@Serializable
internal class FanPromoCode(
    val code: String,
    val eventId: String,
    val quantityUnlocked: Boolean = false,
    val closed: Boolean = false,
)

/** The fan-secret part of the stand-in (`/api/v1/fan-secret/...`); its caller holds the stand-in's lock. */
internal class FanSecretDesk(private val data: FanSecretData, private val matchById: (String) -> Match?) {
    var enabled = data.enabled
    private val activated = HashSet<String>()
    private val phones = HashMap<String, String>() // installationId -> 11 digits
    private val redeemed = HashMap<String, FanPromoCode>() // "installationId/eventId" -> code used
    private val tickets = ArrayList<Ticket>()

    private class Ticket(
        val id: String,
        val event: FanEvent,
        val installationId: String,
        val phone: String,
        val promoCode: FanPromoCode,
        val snapshot: FanMatchSnapshot,
        val issuedAt: Instant,
        var returnedAt: Instant? = null,
    )

    fun handle(method: String, seg: List<String>, query: Map<String, String>, body: () -> String, now: Instant): Reply? {
        fun at(verb: String, vararg pattern: String) =
            method == verb && seg.size == pattern.size && pattern.indices.all { pattern[it] == "*" || pattern[it] == seg[it] }
        return when {
            at("GET", "config") -> config(query["installationId"])
            at("POST", "activate") -> activate(AppJson.json.decodeFromString(FanSecretActivateRequest.serializer(), body()))
            at("GET", "tickets") -> query["installationId"].let { denied(it) ?: myTickets(it!!, now) }
            at("POST", "redeem") -> AppJson.json.decodeFromString(FanRedeemRequest.serializer(), body()).let { denied(it.installationId) ?: redeem(it, now) }
            at("POST", "issue") -> AppJson.json.decodeFromString(FanIssueRequest.serializer(), body()).let { denied(it.installationId) ?: issue(it, now) }
            at("POST", "tickets", "*", "return") ->
                AppJson.json.decodeFromString(FanReturnRequest.serializer(), body()).let { denied(it.installationId) ?: returnTicket(seg[1], it.installationId, now) }
            at("GET", "tickets", "*", "pdf") -> query["installationId"].let { denied(it) ?: pdf(seg[1], it!!) }
            else -> null
        }
    }

    private fun denied(installationId: String?): Reply? = when {
        !enabled -> errorReply(403, "Fan secret disabled")
        installationId !in activated -> errorReply(403, "Not activated")
        else -> null
    }

    private fun config(installationId: String?) = json(
        FanSecretConfig(
            enabled = enabled,
            sectionTitle = data.sectionTitle,
            activated = installationId in activated,
            phoneBound = phones[installationId] != null,
            phoneMask = phones[installationId]?.let(::mask),
            postMatchGraceSeconds = data.postMatchGraceSeconds,
        ),
    )

    private fun activate(request: FanSecretActivateRequest): Reply {
        val token = request.openUnlockToken
        return when {
            !enabled -> errorReply(403, "Fan secret disabled")
            token != null && data.openUnlockTokens.isEmpty() -> errorReply(503, "Open links are not configured")
            token != null && token !in data.openUnlockTokens -> errorReply(401, "Invalid link")
            token == null && request.password?.trim() != data.password -> errorReply(401, "Invalid password")
            else -> {
                activated += request.installationId
                json(FanSecretActivateResponse(activated = true))
            }
        }
    }

    private fun myTickets(installationId: String, now: Instant): Reply {
        val groups = visibleTickets(installationId).groupBy { it.event }
            .filterKeys { now < kickoff(it) + data.postMatchGraceSeconds.seconds }
            .map { (event, held) ->
                val code = redeemed["$installationId/${event.id}"] ?: held.first().promoCode
                FanTicketGroup(
                    eventId = event.id,
                    entryPromoCode = code.code,
                    quantityUnlocked = code.quantityUnlocked,
                    allowedMax = allowedMax(code),
                    canReturnUntil = canReturnUntil(event),
                    snapshot = snapshot(event),
                    tickets = held.map { it.wire(installationId) },
                )
            }
            .sortedBy { it.snapshot.kickoffAt }
        val phone = phones[installationId]
        return json(FanMyTicketsResponse(phoneBound = phone != null, phoneMask = phone?.let(::mask), groups = groups))
    }

    private fun redeem(request: FanRedeemRequest, now: Instant): Reply {
        val code = promoCode(request.promoCode) ?: return errorReply(404, "Promo code not found")
        val event = event(code)
        if (code.closed || now >= kickoff(event) + data.postMatchGraceSeconds.seconds) return errorReply(410, "Promo code closed")
        val digits = request.phone?.filter { it.isDigit() }
        if (digits != null && !(digits.length == 11 && digits.startsWith("7"))) return errorReply(400, "Invalid phone")
        phones[request.installationId] = digits ?: phones[request.installationId] ?: return errorReply(400, "Invalid phone")
        redeemed["${request.installationId}/${event.id}"] = code
        return json(
            FanRedeemResponse(
                eventId = event.id,
                snapshot = snapshot(event),
                quantityUnlocked = code.quantityUnlocked,
                allowedMax = allowedMax(code),
                defaultTicketsPerDevice = event.defaultTicketsPerDevice,
                canReturnUntil = canReturnUntil(event),
                tickets = visibleTickets(request.installationId).filter { it.event == event }.map { it.wire(request.installationId) },
                entryPromoCode = code.code,
            ),
        )
    }

    private fun issue(request: FanIssueRequest, now: Instant): Reply {
        val code = promoCode(request.promoCode) ?: return errorReply(404, "Promo code not found")
        val event = event(code)
        if (code.closed || now >= kickoff(event) + data.postMatchGraceSeconds.seconds) return errorReply(410, "Promo code closed")
        val phone = phones[request.installationId] ?: return errorReply(400, "Invalid phone")
        val held = visibleTickets(request.installationId).count { it.event == event }
        if (request.quantity < 1 || held + request.quantity > allowedMax(code)) return errorReply(409, "Ticket limit exceeded")
        if (tickets.count { it.event == event && it.returnedAt == null } + request.quantity > event.poolSize) return errorReply(409, "No tickets left")
        redeemed.putIfAbsent("${request.installationId}/${event.id}", code)
        val issued = List(request.quantity) {
            Ticket(UUID.randomUUID().toString(), event, request.installationId, phone, code, snapshot(event), now)
        }
        tickets += issued
        return json(FanIssueResponse(issued.map { it.wire(request.installationId) }))
    }

    private fun returnTicket(ticketId: String, installationId: String, now: Instant): Reply {
        val ticket = tickets.firstOrNull { it.id == ticketId } ?: return errorReply(404, "Ticket not found")
        return when {
            ticket.installationId != installationId -> errorReply(403, "Ticket belongs to another installation")
            ticket.returnedAt != null -> errorReply(409, "Ticket already returned")
            now >= canReturnUntil(ticket.event) -> errorReply(409, "Return is closed for this match")
            else -> {
                ticket.returnedAt = now
                json(ticket.wire(installationId))
            }
        }
    }

    /** Built only from fields fixed at issue, so a ticket's PDF never changes. */
    private fun pdf(ticketId: String, installationId: String): Reply {
        val ticket = tickets.firstOrNull { it.id == ticketId } ?: return errorReply(404, "Ticket not found")
        if (ticket.installationId != installationId) return errorReply(403, "Ticket belongs to another installation")
        val s = ticket.snapshot
        val (home, away) = if (s.isHome) Club.NAME to s.opponentName else s.opponentName to Club.NAME
        val lines = listOf(
            "Match: $home - $away",
            "Kickoff (Moscow): ${MOSCOW_TIME.format(java.time.Instant.ofEpochSecond(s.kickoffAt.epochSeconds))}",
            "Venue: ${s.venue}",
            "Competition: ${s.competitionName}, ${s.round}",
            "Phone: ${mask(ticket.phone)}",
            "Promo code: ${ticket.promoCode.code}",
            "Issued: ${ticket.issuedAt}",
            "Ticket: ${ticket.id}",
        )
        return Reply(200, simplePdf(data.sectionTitle, lines), "application/pdf")
    }

    /** The caller's own tickets and those issued to its bound phone on other installations, ISSUED only. */
    private fun visibleTickets(installationId: String): List<Ticket> {
        val phone = phones[installationId]
        return tickets.filter { it.returnedAt == null && (it.installationId == installationId || (phone != null && it.phone == phone)) }
    }

    private fun Ticket.wire(caller: String) = FanIssuedTicket(
        id = id,
        eventId = event.id,
        status = if (returnedAt == null) FanIssuedTicketStatus.ISSUED else FanIssuedTicketStatus.RETURNED,
        issuedAt = issuedAt,
        returnedAt = returnedAt,
        ownedByCaller = installationId == caller,
    )

    private fun promoCode(code: String) = data.promoCodes.firstOrNull { it.code.equals(code.trim(), ignoreCase = true) }

    private fun event(code: FanPromoCode) = data.events.first { it.id == code.eventId }

    private fun match(event: FanEvent) = requireNotNull(matchById(event.matchId)) { "No match ${event.matchId} for ${event.id}" }

    private fun kickoff(event: FanEvent) = match(event).kickoff

    private fun canReturnUntil(event: FanEvent) = kickoff(event) - event.returnClosesMinutesBeforeKickoff.minutes

    private fun allowedMax(code: FanPromoCode) = event(code).let { if (code.quantityUnlocked) it.unlockedMax else it.defaultTicketsPerDevice }
        .coerceIn(1, FAN_SECRET_MAX_TICKETS)

    private fun snapshot(event: FanEvent) = match(event).let { m ->
        FanMatchSnapshot(
            fnlMatchId = m.id,
            leagueId = BackendConstants.DEFAULT_LEAGUE_ID,
            teamId = BackendConstants.DEFAULT_TEAM_ID,
            seasonId = BackendConstants.DEFAULT_SEASON_ID,
            kickoffAt = m.kickoff,
            opponentId = m.opponent.id,
            opponentName = m.opponent.name,
            opponentShortName = m.opponent.shortName,
            opponentLogoUrl = m.opponent.logoUrl,
            isHome = m.isHome,
            competitionName = m.competition.name,
            venue = m.venue,
            round = m.round,
            matchStatus = m.status,
        )
    }

    private companion object {
        val MOSCOW_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(ZoneId.of("Europe/Moscow"))

        /** "79121234567" -> "+7 *** ***-45-67". */
        fun mask(digits: String) = "+7 *** ***-${digits.substring(7, 9)}-${digits.substring(9, 11)}"
    }
}
