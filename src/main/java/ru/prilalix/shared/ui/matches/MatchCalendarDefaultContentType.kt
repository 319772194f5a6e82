package ru.prilalix.shared.ui.matches

import ru.prilalix.shared.domain.model.Match

// Default content type: every match shares the same (null) type.
object MatchCalendarDefaultContentType : (Match) -> Any? {
    /**
     * Null puts all match cards into one reuse pool for recycling.
     */
    override fun invoke(item: Match): Any? = null
}
