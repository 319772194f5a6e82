/*
 * Lists the screens of the fan secret flow as a closed set of destinations, some carrying the data
 * their screen needs.
 */
package ru.prilalix.shared.presentation.fansecret

import ru.prilalix.shared.domain.model.FanTicketGroup

sealed interface FanSecretDestination {
    /**
     * Home defaults to an empty group list, so it can be shown before any groups are loaded.
     */
    data class Home(
        val groups: List<FanTicketGroup> = emptyList(),
    ) : FanSecretDestination

    /** Выбор количества билетов. */
    data class Quantity(
        val session: FanSecretPromoSession,
    ) : FanSecretDestination

    data object Activate : FanSecretDestination

    data object Unavailable : FanSecretDestination
}
