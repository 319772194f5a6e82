/*
 * Checks how section navigation maps two inputs, whether a detail is open and which subtab is
 * selected, to back-button and active-tab re-tap actions. It also checks when leaving the app is
 * offered. Back undoes one level per press, while a re-tap returns every needed step in one
 * ordered list.
 */
package ru.prilalix.shared.ui.navigation

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.prilalix.shared.ui.navigation.SectionNavigationAction.CLOSE_DETAIL
import ru.prilalix.shared.ui.navigation.SectionNavigationAction.DEFER_TO_SYSTEM
import ru.prilalix.shared.ui.navigation.SectionNavigationAction.SCROLL_TO_TOP
import ru.prilalix.shared.ui.navigation.SectionNavigationAction.SELECT_ROOT_SUBTAB

class SectionNavigationTest {
    @Test
    fun backClosesTheDetailThenReturnsToTheRootSubtabThenLeavesItToTheSystem() {
        assertEquals(CLOSE_DETAIL, resolveSectionBack(hasOpenDetail = true, selectedSubtab = 2))
        // With no detail open, any subtab other than 0 is away from the root, so back selects the
        // root subtab; at subtab 0 nothing is left, and back goes to the system.
        assertEquals(SELECT_ROOT_SUBTAB, resolveSectionBack(hasOpenDetail = false, selectedSubtab = 2))
        assertEquals(DEFER_TO_SYSTEM, resolveSectionBack(hasOpenDetail = false, selectedSubtab = 0))
    }

    @Test
    fun retapOfTheActiveTabUnwindsEverythingAndScrollsLast() {
        assertEquals(listOf(CLOSE_DETAIL, SELECT_ROOT_SUBTAB, SCROLL_TO_TOP), resolveActiveTabRetap(hasOpenDetail = true, selectedSubtab = 2))
        // Steps with nothing to undo are left out, as with SELECT_ROOT_SUBTAB at subtab 0, and
        // scrolling to the top is always last.
        assertEquals(listOf(CLOSE_DETAIL, SCROLL_TO_TOP), resolveActiveTabRetap(hasOpenDetail = true, selectedSubtab = 0))
        assertEquals(listOf(SCROLL_TO_TOP), resolveActiveTabRetap(hasOpenDetail = false, selectedSubtab = 0))
    }

    @Test
    fun appExitIsOfferedOnlyAtTheNewsRootWhereSupported() {
        // Exit is offered only when all three hold: the news tab is shown, no news detail is open,
        // and exit confirmation is supported.
        assertTrue(shouldOfferAppExit(isNewsTab = true, hasNewsDetail = false, exitConfirmationSupported = true))
        assertFalse(shouldOfferAppExit(isNewsTab = true, hasNewsDetail = true, exitConfirmationSupported = true))
        assertFalse(shouldOfferAppExit(isNewsTab = false, hasNewsDetail = false, exitConfirmationSupported = true))
        assertFalse(shouldOfferAppExit(isNewsTab = true, hasNewsDetail = false, exitConfirmationSupported = false))
    }
}
