/*
 * Serializable two-value mode marking an issue as initial or additional.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class FanIssueMode { INITIAL, ADDITIONAL }
