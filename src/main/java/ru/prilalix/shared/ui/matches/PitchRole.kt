/*
 * Pairs two integers, line and order, as a value with structural equality.
 */
package ru.prilalix.shared.ui.matches

internal data class PitchRole(val line: Int, val order: Int)
