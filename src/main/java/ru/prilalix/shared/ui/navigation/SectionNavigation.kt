package ru.prilalix.shared.ui.navigation

/** Resolves one Back step without conflating an open card with a subtab. */
fun resolveSectionBack(
    hasOpenDetail: Boolean,
    selectedSubtab: Int,
): SectionNavigationAction = when {
    // An open detail takes priority over the subtab, so Back closes the card before leaving the
    // subtab.
    hasOpenDetail -> SectionNavigationAction.CLOSE_DETAIL
    // Subtab 0 is the root. Any other index, even a negative one, maps to a return to the root.
    selectedSubtab != 0 -> SectionNavigationAction.SELECT_ROOT_SUBTAB
    else -> SectionNavigationAction.DEFER_TO_SYSTEM
}

/** Resolves a retap of the already active bottom-navigation tab. */
fun resolveActiveTabRetap(
    hasOpenDetail: Boolean,
    selectedSubtab: Int,
): List<SectionNavigationAction> = buildList {
    if (hasOpenDetail) add(SectionNavigationAction.CLOSE_DETAIL)
    if (selectedSubtab != 0) add(SectionNavigationAction.SELECT_ROOT_SUBTAB)
    // SCROLL_TO_TOP is always last. For example, a detail open on subtab 2 yields CLOSE_DETAIL,
    // SELECT_ROOT_SUBTAB, SCROLL_TO_TOP.
    add(SectionNavigationAction.SCROLL_TO_TOP)
}

/** Whether to offer an application exit from the news root when no news detail is open. */
fun shouldOfferAppExit(
    isNewsTab: Boolean,
    hasNewsDetail: Boolean,
    exitConfirmationSupported: Boolean,
): Boolean = exitConfirmationSupported && isNewsTab && !hasNewsDetail
