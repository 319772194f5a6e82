/*
 * Steps that resolveSectionBack and resolveActiveTabRetap return for the caller to carry out.
 */
package ru.prilalix.shared.ui.navigation

enum class SectionNavigationAction {
    CLOSE_DETAIL,
    SELECT_ROOT_SUBTAB,
    SCROLL_TO_TOP,
    DEFER_TO_SYSTEM,
}
