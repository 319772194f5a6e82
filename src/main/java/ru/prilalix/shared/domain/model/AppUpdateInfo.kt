/*
 * Serializable update data: only latestVersion is required; message and every store link default
 * to null when omitted.
 */
package ru.prilalix.shared.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class AppUpdateInfo(
    val latestVersion: String,
    val message: String? = null,
    val androidStoreUrl: String? = null,
    val androidGoogleStoreUrl: String? = null,
    val androidRuStoreUrl: String? = null,
    val iosStoreUrl: String? = null,
)
