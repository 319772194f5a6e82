/*
 * Keeps a stored install id unless it is null or blank; otherwise it calls newId.
 */
package ru.prilalix.shared.push

internal fun resolveInstallId(
    existing: String?,
    newId: () -> String,
): String = existing?.takeIf { it.isNotBlank() } ?: newId()
