/*
 * Lists the two access modes a fan-secret link can carry.
 */
package ru.prilalix.shared.navigation

enum class FanSecretDeepLinkAuth {
    Password,
    Open,
}
