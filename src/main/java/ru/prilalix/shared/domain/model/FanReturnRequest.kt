/*
 * Serializable return request keyed by installationId; an omitted reason decodes as null.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class FanReturnRequest(val installationId: String, val reason: String? = null)
