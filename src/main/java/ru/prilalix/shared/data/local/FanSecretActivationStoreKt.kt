/*
 * Converts activation snapshots to and from a line-based key=value text and ties them to an
 * installation id. The store parses the file, filters it through forInstallation, and serializes
 * it again after an update. Unknown keys and lines with no key before '=' are ignored, and keys
 * that are missing keep their defaults.
 */
@file:JvmName("FanSecretActivationStoreKt")

package ru.prilalix.shared.data.local

internal fun FanSecretActivationSnapshot.forInstallation(currentInstallationId: String?): FanSecretActivationSnapshot {
    // A null or blank current id gives the default snapshot, so a stored id "abc" is kept only
    // when the current id trims to "abc".
    val currentId = currentInstallationId?.trim()?.ifEmpty { null } ?: return FanSecretActivationSnapshot()
    if (installationId != currentId) return FanSecretActivationSnapshot()
    return this
}

internal fun parseFanSecretActivationSnapshot(text: String): FanSecretActivationSnapshot {
    var installationId: String? = null
    var activated = false
    var entryRevealed = false
    text.lineSequence().forEach { line ->
        val equals = line.indexOf('=')
        if (equals <= 0) return@forEach
        val key = line.substring(0, equals).trim()
        val value = line.substring(equals + 1).trim()
        when (key) {
            "installationId" -> installationId = value.ifEmpty { null }
            "activated" -> activated = value.equals("true", ignoreCase = true)
            "entryRevealed" -> entryRevealed = value.equals("true", ignoreCase = true)
        }
    }
    return FanSecretActivationSnapshot(
        installationId = installationId,
        activated = activated,
        entryRevealed = entryRevealed,
    )
}

/**
 * A null id is written as an empty value, which parsing reads back as null.
 */
internal fun FanSecretActivationSnapshot.serialize(): String =
    "installationId=${installationId.orEmpty()}\n" +
        "activated=$activated\n" +
        "entryRevealed=$entryRevealed\n"

const val FAN_SECRET_ACTIVATED_KEY = "fan_secret_activated"

const val FAN_SECRET_ENTRY_REVEALED_KEY = "fan_secret_entry_revealed"
