/*
 * Defines the ticket cache contract and the helpers that decide which cached tickets still count.
 * A group stays usable until its kickoff plus a post-match grace period that is never negative,
 * and a single ticket can be removed by id from every group. The factory pairs JSON storage for
 * the ticket list with a blob store for PDFs, which defaults to InMemoryBinaryDirStorage, and
 * defaults the clock to system time.
 */
package ru.prilalix.shared.data.local

import java.io.IOException
import kotlin.time.Clock
import kotlin.time.DurationUnit
import kotlin.time.Instant
import kotlin.time.toDuration
import ru.prilalix.shared.domain.model.FanMyTicketsResponse
import ru.prilalix.shared.domain.model.FanTicketGroup

interface FanSecretTicketsCache {
    fun load(): FanSecretTicketsCacheSnapshot?

    fun save(snapshot: FanSecretTicketsCacheSnapshot)

    fun clear()

    fun readPdf(ticketId: String): ByteArray?

    @Throws(IOException::class)
    fun writePdf(ticketId: String, bytes: ByteArray)

    fun retainPdfs(ticketIds: Set<String>)
}

private const val FAN_SECRET_PDF_CACHE_DIR = "fan_secret_pdf"
private const val FAN_SECRET_TICKETS_CACHE_FILE = "fan_secret_tickets.json"

public fun usableFanTicketGroups(
    groups: List<FanTicketGroup>,
    postMatchGraceSeconds: Int,
    now: Instant,
): List<FanTicketGroup> {
    // A negative grace counts as zero; with a kickoff at 18:00 and 3600 seconds, the group stays
    // until 19:00, not included.
    val grace = postMatchGraceSeconds.coerceAtLeast(0)
    return groups.filter { group -> now < group.snapshot.kickoffAt.plus(grace.toDuration(DurationUnit.SECONDS)) }
}

public fun FanSecretTicketsCacheSnapshot.usableTickets(now: Instant): FanMyTicketsResponse =
    tickets.copy(groups = usableFanTicketGroups(tickets.groups, postMatchGraceSeconds, now))

public fun FanMyTicketsResponse.withoutTicket(ticketId: String): FanMyTicketsResponse =
    copy(groups = groups.map { group -> group.copy(tickets = group.tickets.filter { it.id != ticketId }) })

public fun createFanSecretTicketsCacheFromStorage(
    storage: JsonFileStorage,
    pdfStorage: BinaryDirStorage = InMemoryBinaryDirStorage(),
    clock: () -> Instant = { Clock.System.now() },
): FanSecretTicketsCache = JsonFanSecretTicketsCache(storage, pdfStorage, clock)

public fun fanSecretTicketsCacheFileName(): String = FAN_SECRET_TICKETS_CACHE_FILE

public fun fanSecretPdfCacheDirName(): String = FAN_SECRET_PDF_CACHE_DIR

internal fun pdfFileName(ticketId: String): String? {
    // Only letters, digits and hyphens are kept, so the result is a plain file name; for example,
    // "ab/12" becomes "ab12.pdf", and an id with none of them gives null.
    val safe = ticketId.filter { it.isLetterOrDigit() || it == '-' }
    return if (safe.isEmpty()) null else "$safe.pdf"
}
