/*
 * Plain JVM tests of the fan ticket rules: phone input masking and caret placement, how many
 * tickets may be requested, the return deadline, and which screen follows a redeem or an issue.
 * Every fixture time derives from UNTIL, so the window checks compare against one fixed instant.
 */
package ru.prilalix.shared.presentation.fansecret

import kotlin.time.Duration.Companion.minutes
import kotlin.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.prilalix.shared.domain.model.FanIssueMode
import ru.prilalix.shared.domain.model.FanIssuedTicket
import ru.prilalix.shared.domain.model.FanIssuedTicketStatus.ISSUED
import ru.prilalix.shared.domain.model.FanIssuedTicketStatus.RETURNED
import ru.prilalix.shared.domain.model.FanMatchSnapshot
import ru.prilalix.shared.domain.model.FanRedeemResponse
import ru.prilalix.shared.domain.model.FanTicketGroup

class FanSecretLogicTest {
    @Test
    fun phoneFormattingAndCaret() {
        // Empty input still shows the +7 prefix.
        assertEquals("+7", formatFanSecretPhoneInput(""))
        // A leading 8 is read as the country code and digits past ten are cut. From 8 (912) 123 45
        // 67 89 the digits 9121234567 are kept and 89 is dropped.
        assertEquals("+7 912 123-45-67", formatFanSecretPhoneInput("8 (912) 123 45 67 89"))
        // A partial number is formatted only as far as its digits go, with no trailing separators.
        assertEquals("+7 912 12", formatFanSecretPhoneInput("+7912 12"))
        // A paste onto a started number merges rather than reparsing, and the caret goes to the end.
        assertEquals(FanSecretPhoneField("+7 912 123-45-67", 16), applyFanSecretPhoneField("+7 912", "+7 9129121234567", 16))
        // A digit typed inside the number keeps the caret right after it.
        assertEquals(FanSecretPhoneField("+7 912 152-34-56", 9), applyFanSecretPhoneField("+7 912 123-45-67", "+7 912 1523-45-67", 9))
        // A caret never lands inside "+7".
        assertEquals(2, applyFanSecretPhoneField("+7 912", "+7 912", 1).selection)
        // Complete means all ten digits after +7; one short fails.
        assertTrue(isCompleteFanSecretPhone("+7 912 123-45-67"))
        assertFalse(isCompleteFanSecretPhone("+7 912 123-45-6"))
        // The bare prefix alone does not count as started input.
        assertFalse(hasStartedFanSecretPhoneInput("+7"))
        assertTrue(hasStartedFanSecretPhoneInput("+7 9"))
    }

    @Test
    fun quantityCaps() {
        // 9 requested with 3 allowed gives 3. Zero is raised to the minimum 1. The next line shows
        // 9 with 9 allowed stopping at the hard cap of 5.
        assertEquals(3, resolveIssueQuantity(9, 3))
        assertEquals(1, resolveIssueQuantity(0, 3))
        assertEquals(5, resolveIssueQuantity(9, 9))
        // In ADDITIONAL mode, differing event ids drop the request to 1. When they match, or in
        // INITIAL mode with no second id, the chosen 3 stands.
        assertEquals(1, requestedQuantityForIssue(FanIssueMode.ADDITIONAL, "ev-a", "ev-b", 3))
        assertEquals(3, requestedQuantityForIssue(FanIssueMode.ADDITIONAL, "ev-a", "ev-a", 3))
        assertEquals(3, requestedQuantityForIssue(FanIssueMode.INITIAL, "ev-a", null, 3))
        // Returned tickets free their place; the cap never passes five.
        assertEquals(1, remainingAdditionalCapacity(group(2, ticket("t1"), ticket("t2", returned = true))))
        // allowedMax 9 with no tickets is held to the cap of 5.
        assertEquals(5, remainingAdditionalCapacity(group(9)))
    }

    @Test
    fun returnWindowAndReturnedTicket() {
        val g = group(2, ticket("t1"), ticket("t2"))
        // The window is open one minute before UNTIL and already closed at UNTIL itself.
        assertTrue(canReturnTickets(g, UNTIL - 1.minutes))
        assertFalse(canReturnTickets(g, UNTIL))
        // Returning t1 removes it from the session's ticket list rather than keeping it with
        // another status.
        assertEquals(listOf("t2"), g.toSession().withReturnedTicket("t1").tickets.map { it.id })
    }

    @Test
    fun destinations() {
        val returnedOnly = redeem(ticket("t1", returned = true))
        // A redeem whose only ticket was returned leads to choosing a quantity, with the session
        // holding no tickets.
        assertEquals(FanSecretDestination.Quantity(returnedOnly.toSession().copy(tickets = emptyList())), resolveDestinationAfterRedeem(returnedOnly))
        // Any ticket still issued leads Home instead.
        assertEquals(FanSecretDestination.Home(), resolveDestinationAfterRedeem(redeem(ticket("t1"))))
        val session = redeem().toSession()
        // After an issue the same split holds: only returned tickets lead to Quantity, and an
        // issued one leads Home.
        assertTrue(resolveDestinationAfterIssue(session, listOf(ticket("t1", returned = true))) is FanSecretDestination.Quantity)
        assertEquals(FanSecretDestination.Home(), resolveDestinationAfterIssue(session, listOf(ticket("t1"))))
        // The entry stays hidden unless it is activated locally, unlocked by the developer, or
        // revealed.
        assertFalse(shouldShowFanSecretEntry(localActivated = false, developerUnlocked = false))
        assertTrue(shouldShowFanSecretEntry(localActivated = false, developerUnlocked = true))
        assertTrue(shouldShowFanSecretEntry(localActivated = false, developerUnlocked = false, entryRevealed = true))
    }

    private companion object {
        /**
         * The fixed instant every fixture derives from; the snapshot kicks off 120 minutes after
         * it.
         */
        val UNTIL = Instant.parse("2026-05-10T14:00:00Z")
        val SNAPSHOT = FanMatchSnapshot(
            "m-1", 200, 291, 1107, UNTIL + 120.minutes, "o-1", "СКА-Хабаровск", "СКА", null, true, "Лига PARI", "Кировец", "20 тур",
        )

        /**
         * Tickets are issued 600 minutes, ten hours, before UNTIL.
         */
        fun ticket(id: String, returned: Boolean = false) = FanIssuedTicket(id, "ev", if (returned) RETURNED else ISSUED, UNTIL - 600.minutes)

        /**
         * UNTIL is the group's instant argument, and the snapshot kickoff is two hours after it.
         */
        fun group(allowedMax: Int, vararg tickets: FanIssuedTicket) = FanTicketGroup("ev", "SKA2", false, allowedMax, UNTIL, SNAPSHOT, tickets.toList())

        fun redeem(vararg tickets: FanIssuedTicket) = FanRedeemResponse("ev", SNAPSHOT, false, 2, 2, UNTIL, tickets.toList(), "SKA2")
    }
}
