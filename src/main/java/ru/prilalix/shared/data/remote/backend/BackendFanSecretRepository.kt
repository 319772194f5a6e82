/*
 * Wraps the remote API with an offline cache that holds a single snapshot, keyed by installation
 * id, of the config and the "my tickets" list, plus a separate store of ticket PDFs. On success,
 * config and listMyTickets write their half of the snapshot, and each keeps the other half from
 * the previous snapshot. Only config falls back to the cache when the network fails. Every cache
 * write is wrapped in runCatching, so a disk failure never changes what a network call returns.
 */
package ru.prilalix.shared.data.remote.backend

import kotlin.time.Clock
import kotlin.time.Instant
import ru.prilalix.shared.data.local.FanSecretTicketsCache
import ru.prilalix.shared.data.local.FanSecretTicketsCacheSnapshot
import ru.prilalix.shared.data.local.usableTickets
import ru.prilalix.shared.data.local.withoutTicket
import ru.prilalix.shared.domain.model.FanIssueMode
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
import ru.prilalix.shared.domain.repository.FanSecretRepository

/**
 * Бэкенд-реализация [FanSecretRepository]: тонкая прослойка над [LeningradetsApi] плюс офлайн-кэш
 * конфига и списка моих билетов (см. [FanSecretTicketsCache]).
 */
internal class BackendFanSecretRepository(
    private val api: LeningradetsApi,
    private val cache: FanSecretTicketsCache? = null,
    private val clock: () -> Instant = { Clock.System.now() },
) : FanSecretRepository {

    /** Последний успешно загруженный конфиг. */
    private var lastConfig: FanSecretConfig? = null

    // Success is recorded both in memory and on disk. On failure the cached config is returned,
    // and if there is none the original network exception is rethrown.
    override suspend fun config(installationId: String?): FanSecretConfig {
        val fetched = runCatching { api.fanSecretConfig(installationId) }
        fetched.onSuccess {
            lastConfig = it
            persistConfig(installationId, it)
        }
        return fetched.fold(onSuccess = { it }, onFailure = { cachedConfig(installationId) ?: throw it })
    }

    @Throws(FanSecretHttpException::class)
    override suspend fun activate(installationId: String, password: String?,
                                  openUnlockToken: String?): FanSecretActivateResponse =
        api.fanSecretActivate(FanSecretActivateRequest(installationId, password, openUnlockToken))

    // There is no fallback here: a failure propagates, and callers must ask cachedMyTickets
    // themselves.
    override suspend fun listMyTickets(installationId: String): FanMyTicketsResponse {
        val fetched = runCatching { api.fanSecretListMyTickets(installationId) }
        fetched.onSuccess { persistTickets(installationId, it) }
        return fetched.getOrThrow()
    }

    @Throws(FanSecretHttpException::class)
    override suspend fun redeem(promoCode: String, installationId: String, phone: String?): FanRedeemResponse =
        api.fanSecretRedeem(FanRedeemRequest(promoCode, installationId, phone))

    @Throws(FanSecretHttpException::class)
    override suspend fun issue(installationId: String, promoCode: String, quantity: Int,
                               mode: FanIssueMode): FanIssueResponse =
        api.fanSecretIssue(FanIssueRequest(installationId, promoCode, quantity, mode))

    // The cache is pruned only after the API call returns; if it throws, the cached ticket stays.
    @Throws(FanSecretHttpException::class)
    override suspend fun returnTicket(ticketId: String, installationId: String): FanIssuedTicket =
        api.fanSecretReturnTicket(ticketId, FanReturnRequest(installationId)).also {
            // Успешно возвращённый билет убираем из офлайн-кэша.
            dropCachedTicket(ticketId)
        }

    // Cache-first, so a PDF is never refetched once stored. If the write fails, the fetched bytes
    // are still returned.
    override suspend fun ticketPdf(ticketId: String, installationId: String): ByteArray {
        cache?.readPdf(ticketId)?.let { return it }
        val bytes = api.fanSecretTicketPdf(ticketId, installationId)
        runCatching { cache?.writePdf(ticketId, bytes) }
        return bytes
    }

    /** Кэш «Моих билетов» только если список загружался успешно. */
    override fun cachedMyTickets(installationId: String): FanMyTicketsResponse? {
        // A snapshot that belongs to another installation counts as no cache.
        val snap = snapshotFor(installationId) ?: return null
        // When ticketsListed is false, the tickets are the empty placeholder from persistConfig,
        // not a real list.
        if (!snap.ticketsListed) return null
        // Tickets are filtered by usableTickets against the current clock rather than returned as
        // stored.
        return snap.usableTickets(clock())
    }

    // A null or blank id has no snapshot key, so only the in-memory config is used. Otherwise the
    // stored config is preferred, falling back to lastConfig when the snapshot is missing or
    // foreign.
    override fun cachedConfig(installationId: String?): FanSecretConfig? =
        if (installationId.isNullOrBlank()) lastConfig
        else snapshotFor(installationId)?.config ?: lastConfig

    override fun cachedTicketPdf(ticketId: String): ByteArray? = cache?.readPdf(ticketId)

    override fun clearCachedTickets() {
        // In-memory and disk state are cleared together, and a cache failure is ignored.
        lastConfig = null
        runCatching { cache?.clear() }
    }

    /** Убирает билет из снимка «Моих билетов» и лишние PDF — только если список уже был загружен. */
    override fun dropCachedTicket(ticketId: String) {
        val c = cache ?: return
        runCatching {
            val snap = c.load()
            // A placeholder or absent list is left untouched.
            if (snap == null || !snap.ticketsListed) return@runCatching
            val pruned = snap.tickets.withoutTicket(ticketId)
            c.save(snap.copy(tickets = pruned, savedAt = clock()))
            // Keeps only PDFs of the remaining tickets, so the dropped ticket's PDF is deleted.
            c.retainPdfs(pruned.groups.flatMap { g -> g.tickets.map { it.id } }.toSet())
        }
    }

    /** Снимок про именно эту установку (иначе — чужой/осиротевший кэш). */
    private fun snapshotFor(installationId: String): FanSecretTicketsCacheSnapshot? {
        val snap = cache?.load() ?: return null
        // Only one snapshot exists, and the next persist overwrites a foreign one.
        return if (snap.installationId == installationId) snap else null
    }

    /** Записать свежий конфиг, сохранив существующий «мои билеты», если он уже есть. */
    private fun persistConfig(installationId: String?, config: FanSecretConfig) {
        val c = cache ?: return
        // Without an id, the config lives only in lastConfig.
        if (installationId.isNullOrBlank()) return
        runCatching {
            val prev = snapshotFor(installationId)
            c.save(
                FanSecretTicketsCacheSnapshot(
                    installationId = installationId,
                    config = config,
                    tickets = prev?.tickets ?: FanMyTicketsResponse(
                        phoneBound = config.phoneBound, phoneMask = config.phoneMask),
                    postMatchGraceSeconds = config.postMatchGraceSeconds,
                    savedAt = clock(),
                    ticketsListed = prev?.ticketsListed == true,
                )
            )
        }
    }

    /** Записать только «мои билеты» из свежего ответа, сохранив конфиг и его метаданные. */
    private fun persistTickets(installationId: String, tickets: FanMyTicketsResponse) {
        val c = cache ?: return
        runCatching {
            val prev = snapshotFor(installationId)
            c.save(
                FanSecretTicketsCacheSnapshot(
                    installationId = installationId,
                    config = prev?.config ?: lastConfig,
                    tickets = tickets,
                    postMatchGraceSeconds = lastConfig?.postMatchGraceSeconds
                        ?: prev?.postMatchGraceSeconds ?: 0,
                    savedAt = clock(),
                    ticketsListed = true,
                )
            )
            // Оставить в PDF-кэше только билеты из свежего списка.
            c.retainPdfs(tickets.groups.flatMap { g -> g.tickets.map { it.id } }.toSet())
        }
    }
}
