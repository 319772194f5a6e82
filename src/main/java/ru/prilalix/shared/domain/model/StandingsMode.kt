/*
 * ALL is the only table mode defined.
 */
package ru.prilalix.shared.domain.model

/** Which league table is shown; [name] is the query value and the cache key. */
enum class StandingsMode {
    ALL,
}
