package ru.prilalix.shared.ui.matches

import ru.prilalix.shared.domain.model.Standing

// Default content type: every row shares the same (null) type.
object StandingsTableLowerDefaultContentType : (Standing) -> Any? {
    /**
     * Behaves exactly like StandingsTableDefaultContentType: null for every row.
     */
    override fun invoke(item: Standing): Any? = null
}
