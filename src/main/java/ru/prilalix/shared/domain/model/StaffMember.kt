package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

/**
 * Staff profile badge.
 * [photoUrl] is the URL of the staff member's photo, or null.
 */
@Serializable
data class StaffMember(
    val name: String,
    val post: String,
    val photoUrl: String?,
)
