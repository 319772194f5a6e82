/*
 * Holds one immutable snapshot of the fan secret screen. It combines loading and submitting flags,
 * the loaded config, form input (password, promo code, phone, quantity), ticket issuing progress
 * and PDF viewing data. Two computed properties derive the section title and the viewer heading
 * from these fields.
 */
package ru.prilalix.shared.presentation.fansecret

import ru.prilalix.shared.domain.model.FAN_SECRET_DEFAULT_SECTION_TITLE
import ru.prilalix.shared.domain.model.FanSecretConfig

data class FanSecretUiState(
    val loading: Boolean = false,
    val submitting: Boolean = false,
    val config: FanSecretConfig? = null,
    val localActivated: Boolean = false,
    val phoneBound: Boolean = false,
    val phoneMask: String? = null,
    val destination: FanSecretDestination = FanSecretDestination.Activate,
    val password: String = "",
    val promoCode: String = "",
    val phone: String = "+7",
    val autoRedeemOnOpen: Boolean = false,
    val quantity: Int = 1,
    val issuingEventId: String? = null,
    val pdfBytes: ByteArray? = null,
    /** Загруженные PDF: [ticketId] -> байты. */
    val pdfBytesCache: Map<String, ByteArray> = emptyMap(),
    /** [ticketId] билета, PDF которого просматривается. */
    val viewingTicketId: String? = null,
    val pdfLoadingTicketId: String? = null,
    /** id билетов для просмотра PDF; порядок задаёт номер в «Билет N». */
    val viewerTicketIds: List<String> = emptyList(),
    val pendingReturnTicketId: String? = null,
    val activationError: String? = null,
    val error: String? = null,
    val cachedTicketsFallback: Boolean = false,
) {
    /**
     * Falls back to FAN_SECRET_DEFAULT_SECTION_TITLE when config is null, its title is null, or
     * the title is blank, such as only spaces.
     */
    val sectionTitle: String
        get() = config?.sectionTitle?.takeIf { it.isNotBlank() } ?: FAN_SECRET_DEFAULT_SECTION_TITLE

    /** Заголовок просмотра: «Билет N» по позиции в [viewerTicketIds]. */
    val viewingTicketLabel: String?
        get() {
            val id = viewingTicketId ?: return null
            // For example, viewerTicketIds ["a", "b"] with viewingTicketId "b" gives index 1 and
            // the label "Билет 2"; an id missing from the list gives null.
            val index = viewerTicketIds.indexOf(id)
            return if (index >= 0) "Билет ${index + 1}" else null
        }
}
