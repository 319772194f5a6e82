package ru.prilalix.shared.push

import ru.prilalix.shared.data.remote.backend.PushProvider

/** A device push token and the provider that issued it. */
data class PushToken(
    val provider: PushProvider,
    val value: String,
)
