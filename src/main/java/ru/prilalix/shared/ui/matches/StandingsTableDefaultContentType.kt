package ru.prilalix.shared.ui.matches

import ru.prilalix.shared.domain.model.Standing

// Default content type: every row shares the same (null) type.
object StandingsTableDefaultContentType : (Standing) -> Any? {
    /**
     * Null groups every standings row under a single reuse type.
     */
    override fun invoke(item: Standing): Any? = null
}
