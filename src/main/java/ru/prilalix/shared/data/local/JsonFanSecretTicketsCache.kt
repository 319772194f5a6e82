/*
 * Keeps the secret-and-tickets snapshot as JSON text through JsonFileStorage and ticket PDFs as
 * named files in BinaryDirStorage. Each load decodes the text, then persistPruned checks whether
 * usableTickets dropped any groups or ticket ids. If it did, the snapshot is rewritten and the
 * PDFs of removed tickets are deleted. readPdf runs load first so that this pruning happens before
 * a PDF is returned.
 */
package ru.prilalix.shared.data.local

import kotlin.time.Clock
import kotlin.time.Instant
import ru.prilalix.shared.data.remote.backend.AppJson

class JsonFanSecretTicketsCache(
    private val storage: JsonFileStorage,
    private val pdfStorage: BinaryDirStorage,
    private val clock: () -> Instant = { Clock.System.now() },
) : FanSecretTicketsCache {
    override fun load(): FanSecretTicketsCacheSnapshot? {
        val snapshot = decode() ?: return null
        return persistPruned(snapshot)
    }

    // A null savedAt is replaced by clock() only in the stored payload; the caller's snapshot
    // keeps null.
    override fun save(snapshot: FanSecretTicketsCacheSnapshot) {
        storage.write(
            AppJson.json.encodeToString(
                FanSecretTicketsCachePayload.serializer(),
                FanSecretTicketsCachePayload(
                    installationId = snapshot.installationId,
                    config = snapshot.config,
                    tickets = snapshot.tickets,
                    postMatchGraceSeconds = snapshot.postMatchGraceSeconds,
                    savedAt = snapshot.savedAt ?: clock(),
                    ticketsListed = snapshot.ticketsListed,
                ),
            ),
        )
    }

    override fun clear() {
        // retainPdfs with an empty set deletes every file in the PDF directory.
        storage.write("")
        retainPdfs(emptySet())
    }

    override fun readPdf(ticketId: String): ByteArray? {
        // Called only for its pruning side effect; the loaded snapshot is discarded.
        load()
        val name = pdfFileName(ticketId) ?: return null
        return pdfStorage.read(name)
    }

    override fun writePdf(
        ticketId: String,
        bytes: ByteArray,
    ) {
        val name = pdfFileName(ticketId) ?: return
        pdfStorage.write(name, bytes)
    }

    override fun retainPdfs(ticketIds: Set<String>) {
        // Any file whose name is not among these, including one not written by writePdf, is
        // deleted; with files {a, b} and allowed {a}, b goes.
        val allowed = ticketIds.mapNotNull(::pdfFileName).toSet()
        pdfStorage.listFileNames().forEach { name ->
            if (name !in allowed) {
                pdfStorage.delete(name)
            }
        }
    }

    private fun decode(): FanSecretTicketsCacheSnapshot? {
        val raw = storage.read() ?: return null
        // Any decoding exception becomes null, so unparseable content reads as no cache.
        return runCatching {
            val payload = AppJson.json.decodeFromString(FanSecretTicketsCachePayload.serializer(), raw)
            FanSecretTicketsCacheSnapshot(
                installationId = payload.installationId,
                config = payload.config,
                tickets = payload.tickets,
                postMatchGraceSeconds = payload.postMatchGraceSeconds,
                savedAt = payload.savedAt,
                ticketsListed = payload.ticketsListed,
            )
        }.getOrNull()
    }

    private fun persistPruned(snapshot: FanSecretTicketsCacheSnapshot): FanSecretTicketsCacheSnapshot {
        val cleaned = snapshot.usableTickets(clock())
        val remainingIds = cleaned.groups.flatMap { group -> group.tickets.map { it.id } }.toSet()
        val originalIds = snapshot.tickets.groups.flatMap { group -> group.tickets.map { it.id } }.toSet()
        // For example, 2 groups with ids {1,2,3} cleaned to 2 groups with {1,2} counts as a
        // change, so the snapshot is saved with savedAt = now and only the PDFs of tickets 1 and 2
        // are kept.
        val hasGroupChanges = cleaned.groups.size != snapshot.tickets.groups.size || remainingIds != originalIds
        if (!hasGroupChanges) return snapshot

        val cleanedSnapshot = snapshot.copy(tickets = cleaned, savedAt = clock())
        save(cleanedSnapshot)
        retainPdfs(remainingIds)
        return cleanedSnapshot
    }
}
