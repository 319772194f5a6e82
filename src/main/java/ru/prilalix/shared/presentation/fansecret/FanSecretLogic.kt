/*
 * Keeps a phone entry field in the form "+7 XXX XXX-XX-XX" as the user types or pastes, and moves
 * the caret from the edited raw text to the matching place in the reformatted text. An edit goes
 * through applyFanSecretPhoneField, then subscriberDigitsFromPhoneInput and, for pastes,
 * mergeFanSecretSubscriberDigits, then formatFanSecretPhoneFromSubscriber, and finally
 * mappedPhoneSelectionOffset. The caret is placed by counting subscriber digits to its left and
 * turning that count back into a position. The rest of the file chooses where to go after a redeem
 * or issue, clamps ticket quantities and return windows, and converts responses into promo
 * sessions.
 */
package ru.prilalix.shared.presentation.fansecret

import kotlin.time.Instant

import ru.prilalix.shared.domain.model.FAN_SECRET_MAX_TICKETS
import ru.prilalix.shared.domain.model.FanIssueMode
import ru.prilalix.shared.domain.model.FanIssuedTicket
import ru.prilalix.shared.domain.model.FanIssuedTicketStatus
import ru.prilalix.shared.domain.model.FanMyTicketsResponse
import ru.prilalix.shared.domain.model.FanRedeemResponse
import ru.prilalix.shared.domain.model.FanTicketGroup

const val FAN_SECRET_PHONE_PLACEHOLDER = "+7 999 123-45-67"
const val FAN_SECRET_PHONE_ERROR = "Введите номер в формате +7 999 123-45-67"
const val FAN_SECRET_PHONE_HINT = "Формат: $FAN_SECRET_PHONE_PLACEHOLDER"

/**
 * Count of digits after the +7 prefix, and the cap used wherever subscriber digits are taken.
 */
const val FAN_SECRET_PHONE_SUBSCRIBER_DIGITS = 10
const val FAN_SECRET_PHONE_PREFIX = "+7"

fun formatFanSecretPhoneInput(raw: String): String =
    formatFanSecretPhoneFromSubscriber(subscriberDigitsFromPhoneInput(raw))

fun applyFanSecretPhoneField(
    previousFormatted: String,
    incomingText: String,
    incomingSelectionStart: Int,
    incomingSelectionEnd: Int = incomingSelectionStart,
): FanSecretPhoneField {
    val previousSubscriber = subscriberDigitsFromPhoneInput(previousFormatted)
    // Unchanged text means only the selection moved, so both ends are remapped and a range
    // selection survives.
    if (incomingText == previousFormatted) {
        val formatted = formatFanSecretPhoneFromSubscriber(previousSubscriber)
        return FanSecretPhoneField(
            formatted = formatted,
            selectionStart = mappedPhoneSelectionOffset(
                incomingText,
                incomingSelectionStart,
                formatted,
                previousSubscriber.length,
                incomingSelectionStart == incomingSelectionEnd,
            ),
            selectionEnd = mappedPhoneSelectionOffset(
                incomingText,
                incomingSelectionEnd,
                formatted,
                previousSubscriber.length,
                incomingSelectionStart == incomingSelectionEnd,
            ),
        )
    }

    val subscriberDigits = when {
        // Text that extends the previous value by more than one digit is a paste and is merged
        // with the existing digits; a single typed digit is parsed again from the whole text.
        previousFormatted.isNotEmpty() && incomingText.startsWith(previousFormatted) -> {
            val appended = incomingText.removePrefix(previousFormatted)
            val appendedDigits = appended.count { it.isDigit() }
            if (appendedDigits > 1) {
                mergeFanSecretSubscriberDigits(previousSubscriber, subscriberDigitsFromPhoneInput(appended))
            } else {
                subscriberDigitsFromPhoneInput(incomingText)
            }
        }
        else -> subscriberDigitsFromPhoneInput(incomingText)
    }

    val formatted = formatFanSecretPhoneFromSubscriber(subscriberDigits)
    // After a paste the caret goes to the end of the incoming text, so it lands after every digit
    // that was kept.
    val digitsAdded = incomingText.count { it.isDigit() } - previousFormatted.count { it.isDigit() }
    val caret = when {
        digitsAdded > 1 -> mappedPhoneSelectionOffset(
            incomingText,
            incomingText.length,
            formatted,
            subscriberDigits.length,
            collapsed = true,
        )
        else -> mappedPhoneSelectionOffset(
            incomingText,
            incomingSelectionEnd,
            formatted,
            subscriberDigits.length,
            collapsed = true,
        )
    }

    // The result is always a collapsed caret, since selectionEnd defaults to selectionStart.
    return FanSecretPhoneField(formatted = formatted, selectionStart = caret)
}

fun mappedPhoneSelectionOffset(
    incomingText: String,
    offset: Int,
    formatted: String,
    subscriberLength: Int,
    collapsed: Boolean,
): Int {
    val clamped = offset.coerceIn(0, incomingText.length)

    // Text that is already formatted keeps its offset; only a collapsed caret is pushed out of the
    // "+7" prefix.
    if (incomingText == formatted) {
        return when {
            collapsed -> clamped.coerceIn(FAN_SECRET_PHONE_PREFIX_LENGTH, formatted.length)
            else -> clamped
        }
    }

    // Digits left of the caret are counted with the prefix 7 removed, for example "+7 9991" with
    // offset 7 gives "9991", so 4 digits and position 8.
    val digitsBefore = subscriberDigitsFromPhoneInput(incomingText.take(clamped))
        .length
        .coerceAtMost(subscriberLength)

    return fanSecretPhoneCursorAfterSubscriberCount(digitsBefore)
        .coerceIn(FAN_SECRET_PHONE_PREFIX_LENGTH, formatted.length)
}

/**
 * Drops all non-digits, then every leading 7 or 8, so "8 (912) 345" becomes "912345"; at most ten
 * digits are kept.
 */
fun subscriberDigitsFromPhoneInput(raw: String): String {
    var digits = raw.filter { it.isDigit() }
    while (digits.isNotEmpty() && (digits.first() == '7' || digits.first() == '8')) {
        digits = digits.drop(1)
    }
    return digits.take(FAN_SECRET_PHONE_SUBSCRIBER_DIGITS)
}

fun mergeFanSecretSubscriberDigits(
    current: String,
    pasted: String,
): String {
    val previous = current.take(FAN_SECRET_PHONE_SUBSCRIBER_DIGITS)
    val appended = pasted.take(FAN_SECRET_PHONE_SUBSCRIBER_DIGITS)
    if (appended.isEmpty()) return previous
    if (previous.isEmpty()) return appended
    // A paste that repeats the current digits and extends them replaces them, a paste that is a
    // prefix of them changes nothing, and a full ten-digit paste replaces them; any other paste is
    // appended, so "999" plus "1234567" gives "9991234567".
    return when {
        appended.startsWith(previous) -> appended
        previous.startsWith(appended) -> previous
        appended.length == FAN_SECRET_PHONE_SUBSCRIBER_DIGITS -> appended
        else -> (previous + appended).take(FAN_SECRET_PHONE_SUBSCRIBER_DIGITS)
    }
}

fun formatFanSecretPhoneFromSubscriber(subscriber: String): String {
    val digits = subscriber.filter { it.isDigit() }.take(FAN_SECRET_PHONE_SUBSCRIBER_DIGITS)
    // Separators are added only before a group that has digits, so "99912" becomes "+7 999 12"
    // with no trailing separator.
    return buildString {
        append(FAN_SECRET_PHONE_PREFIX)
        if (digits.isEmpty()) return@buildString
        append(' ')
        append(digits.take(3))
        val afterFirstGroup = digits.drop(3)
        if (afterFirstGroup.isEmpty()) return@buildString
        append(' ')
        append(afterFirstGroup.take(3))
        val afterSecondGroup = afterFirstGroup.drop(3)
        if (afterSecondGroup.isEmpty()) return@buildString
        append('-')
        append(afterSecondGroup.take(2))
        val afterThirdGroup = afterSecondGroup.drop(2)
        if (afterThirdGroup.isNotEmpty()) {
            append('-')
            append(afterThirdGroup.take(2))
        }
    }
}

private const val FAN_SECRET_PHONE_PREFIX_LENGTH = 2

/** Позиция курсора в отформатированном номере после [count] цифр абонента. */
fun fanSecretPhoneCursorAfterSubscriberCount(count: Int): Int {
    val n = count.coerceIn(0, FAN_SECRET_PHONE_SUBSCRIBER_DIGITS)
    if (n == 0) return FAN_SECRET_PHONE_PREFIX_LENGTH
    // Adds each separator and group width up to n, for example n = 7 gives 2 + 1 + 3 + 1 + 3 + 1 +
    // 1 = 12, the length of "+7 999 123-4".
    return FAN_SECRET_PHONE_PREFIX_LENGTH +
        " ".length +
        minOf(n, 3) +
        if (n <= 3) {
            0
        } else {
            " ".length + minOf(n - 3, 3) +
                if (n <= 6) {
                    0
                } else {
                    "-".length + minOf(n - 6, 2) +
                        if (n <= 8) 0 else "-".length + (n - 8)
                }
        }
}

fun isCompleteFanSecretPhone(raw: String): Boolean {
    val digits = raw.filter { it.isDigit() }
    // Only a fully typed number passes, for example "+7 999 123-45-67" gives "79991234567"; eleven
    // digits that start with 8 do not.
    return digits.length == 11 && digits.startsWith("7")
}

fun hasStartedFanSecretPhoneInput(raw: String): Boolean {
    val digits = raw.filter { it.isDigit() }
    // The bare "+7" prefix does not count as started input.
    return digits.isNotEmpty() && digits != "7"
}

fun resolveDestinationAfterRedeem(response: FanRedeemResponse): FanSecretDestination {
    val session = response.toSession()
    // With no issued tickets the user goes to quantity selection with an empty ticket list;
    // otherwise to Home with no groups passed.
    return if (session.activeTickets().isEmpty()) {
        FanSecretDestination.Quantity(session.copy(tickets = emptyList()))
    } else {
        FanSecretDestination.Home()
    }
}

fun resolveDestinationAfterIssue(
    session: FanSecretPromoSession,
    tickets: List<FanIssuedTicket>,
): FanSecretDestination {
    // Decides from the given ticket list, not from the tickets already in the session.
    val active = tickets.filter { it.status == FanIssuedTicketStatus.ISSUED }
    return if (active.isEmpty()) {
        FanSecretDestination.Quantity(session.copy(tickets = emptyList()))
    } else {
        FanSecretDestination.Home()
    }
}

fun clearPromoSessionKeepActivation(): FanSecretDestination =
    FanSecretDestination.Home()

fun resolveIssueQuantity(requested: Int, allowedMax: Int): Int {
    // allowedMax is clamped to at least 1, so the result is at least 1 even when requested and
    // allowedMax are 0.
    val maxAllowed = allowedMax.coerceIn(1, FAN_SECRET_MAX_TICKETS)
    return requested.coerceIn(1, maxAllowed)
}

fun requestedQuantityForIssue(
    mode: FanIssueMode,
    targetEventId: String,
    issuingEventId: String?,
    quantity: Int,
): Int {
    // An ADDITIONAL issue for an event other than the issuing one, including a null
    // issuingEventId, is limited to one ticket.
    val crossEventAdditional = mode == FanIssueMode.ADDITIONAL &&
        issuingEventId != targetEventId
    return if (crossEventAdditional) 1 else quantity
}

fun remainingAdditionalCapacity(session: FanSecretPromoSession): Int =
    (session.allowedMax.coerceIn(1, FAN_SECRET_MAX_TICKETS) - session.activeTickets().size).coerceAtLeast(0)

fun remainingAdditionalCapacity(group: FanTicketGroup): Int =
    (group.allowedMax.coerceIn(1, FAN_SECRET_MAX_TICKETS) - group.activeTickets().size).coerceAtLeast(0)

fun canReturnTickets(session: FanSecretPromoSession, now: Instant): Boolean =
    now < session.canReturnUntil

fun canReturnTickets(group: FanTicketGroup, now: Instant): Boolean =
    now < group.canReturnUntil

fun FanRedeemResponse.toSession(): FanSecretPromoSession =
    FanSecretPromoSession(
        eventId = eventId,
        snapshot = snapshot,
        quantityUnlocked = quantityUnlocked,
        allowedMax = allowedMax,
        defaultTicketsPerDevice = defaultTicketsPerDevice,
        canReturnUntil = canReturnUntil,
        tickets = tickets,
        entryPromoCode = entryPromoCode,
    )

fun FanTicketGroup.toSession(): FanSecretPromoSession =
    FanSecretPromoSession(
        eventId = eventId,
        snapshot = snapshot,
        quantityUnlocked = quantityUnlocked,
        allowedMax = allowedMax,
        defaultTicketsPerDevice = allowedMax,
        canReturnUntil = canReturnUntil,
        tickets = tickets,
        entryPromoCode = entryPromoCode,
    )

fun FanSecretPromoSession.activeTickets(): List<FanIssuedTicket> =
    tickets.filter { it.status == FanIssuedTicketStatus.ISSUED }

fun FanTicketGroup.activeTickets(): List<FanIssuedTicket> =
    tickets.filter { it.status == FanIssuedTicketStatus.ISSUED }

fun FanSecretPromoSession.withReturnedTicket(ticketId: String): FanSecretPromoSession {
    val updated = tickets.map { ticket ->
        if (ticket.id == ticketId) {
            ticket.copy(status = FanIssuedTicketStatus.RETURNED)
        } else {
            ticket
        }
    }
    // The filter drops the returned ticket and any other ticket that is not ISSUED from the
    // session.
    return copy(tickets = updated.filter { it.status == FanIssuedTicketStatus.ISSUED })
}

fun FanMyTicketsResponse.toHomeDestination(): FanSecretDestination.Home =
    FanSecretDestination.Home(groups)

fun ticketPdfFileName(ticketId: String): String {
    // Keeps the first eight letters or digits, so "ab-12-cd" gives "ticket-ab12cd.pdf"; with none,
    // "ticket" is used.
    val shortId = ticketId.filter { it.isLetterOrDigit() }.take(8)
    return "ticket-${shortId.ifEmpty { "ticket" }}.pdf"
}

fun shouldShowFanSecretEntry(
    localActivated: Boolean,
    developerUnlocked: Boolean,
    entryRevealed: Boolean = false,
): Boolean = localActivated || developerUnlocked || entryRevealed
