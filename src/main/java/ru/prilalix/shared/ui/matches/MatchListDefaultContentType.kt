package ru.prilalix.shared.ui.matches

import ru.prilalix.shared.domain.model.Match

// Default content type: every match shares the same (null) type.
object MatchListDefaultContentType : (Match) -> Any? {
    /**
     * Null lets any list card reuse another card's slot while scrolling.
     */
    override fun invoke(item: Match): Any? = null
}
