/*
 * Text for a placeholder screen: a title and a subtitle.
 */
package ru.prilalix.shared.presentation.placeholder

data class PlaceholderUiState(
    val title: String,
    val subtitle: String,
)
