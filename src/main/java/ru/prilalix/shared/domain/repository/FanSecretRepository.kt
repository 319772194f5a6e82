/*
 * Defines the fan-ticket contract: reading config, activating an installation, issuing tickets for
 * a promo code, listing, returning or downloading tickets as PDF, and redeeming a promo code, with
 * nearly every call keyed by installation id. The @Throws-marked calls expose
 * FanSecretHttpException to Java callers as a checked exception, while the unmarked suspend calls
 * declare nothing.
 */
package ru.prilalix.shared.domain.repository

import ru.prilalix.shared.data.remote.backend.FanSecretHttpException
import ru.prilalix.shared.domain.model.FanIssueMode
import ru.prilalix.shared.domain.model.FanIssueResponse
import ru.prilalix.shared.domain.model.FanIssuedTicket
import ru.prilalix.shared.domain.model.FanMyTicketsResponse
import ru.prilalix.shared.domain.model.FanRedeemResponse
import ru.prilalix.shared.domain.model.FanSecretActivateResponse
import ru.prilalix.shared.domain.model.FanSecretConfig

interface FanSecretRepository {
    /**
     * The only network call whose installationId may be null.
     */
    suspend fun config(installationId: String?): FanSecretConfig

    /**
     * Both password and openUnlockToken default to null, so a caller passes whichever one it
     * holds.
     */
    @Throws(FanSecretHttpException::class)
    suspend fun activate(
        installationId: String,
        password: String? = null,
        openUnlockToken: String? = null,
    ): FanSecretActivateResponse

    @Throws(FanSecretHttpException::class)
    suspend fun issue(
        installationId: String,
        promoCode: String,
        quantity: Int,
        mode: FanIssueMode,
    ): FanIssueResponse

    suspend fun listMyTickets(installationId: String): FanMyTicketsResponse

    /**
     * Here and in ticketPdf, ticketId comes before installationId; both are Strings, so swapped
     * arguments still compile.
     */
    @Throws(FanSecretHttpException::class)
    suspend fun returnTicket(
        ticketId: String,
        installationId: String,
    ): FanIssuedTicket

    suspend fun ticketPdf(
        ticketId: String,
        installationId: String,
    ): ByteArray

    @Throws(FanSecretHttpException::class)
    suspend fun redeem(
        promoCode: String,
        installationId: String,
        phone: String?,
    ): FanRedeemResponse

    // Локальный offline-кеш тикетов; реализации по умолчанию ничего не хранят.
    fun cachedConfig(installationId: String?): FanSecretConfig? = null

    /**
     * Cache getters return null when nothing is stored, which is always the case for the default
     * implementations.
     */
    fun cachedMyTickets(installationId: String): FanMyTicketsResponse? = null

    /**
     * Keyed by ticketId alone, with no installationId.
     */
    fun cachedTicketPdf(ticketId: String): ByteArray? = null

    /**
     * Both cache removals do nothing by default, matching the null getters.
     */
    fun dropCachedTicket(ticketId: String) {}

    fun clearCachedTickets() {}
}
