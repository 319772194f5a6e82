package ru.prilalix.shared.domain.model

/** Display name for the home side. */
val Match.homeName: String
    get() = if (isHome) "Ленинградец" else opponent.name

/** Display name for the away side. */
val Match.awayName: String
    get() = if (isHome) opponent.name else "Ленинградец"

/** Whether both scores are set for the match. */
val Match.hasScore: Boolean
    get() = homeScore != null && awayScore != null
