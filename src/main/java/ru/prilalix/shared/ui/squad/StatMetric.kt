/*
 * Holds a title with two string lists; exclusions default to empty.
 */
package ru.prilalix.shared.ui.squad

internal data class StatMetric(
    val title: String,
    val needles: List<String>,
    val exclude: List<String> = emptyList(),
)
