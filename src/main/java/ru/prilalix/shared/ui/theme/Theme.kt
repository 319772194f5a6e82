/*
 * Defines a fixed dark navy palette, maps it onto a Material 3 dark color scheme and supplies that
 * scheme to composable content through LeningradetsTheme.
 */
package ru.prilalix.shared.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// ── Core palette ───────────────────────────────────────────────────────────

private val HeaderNavy = Color(0xFF071226)
/**
 * This is the page background, and cards use CardNavy above it.
 */
private val PageNavy = Color(0xFF0D1830)
private val CardNavy = Color(0xFF13223E)
private val CardNavySoft = Color(0xFF1B2E50)
private val BorderNavy = Color(0xFF273A5D)
private val TextPrimary = Color(0xFFF4F7FF)
private val TextMuted = Color(0xFFAAB8CE)
private val AccentBlue = Color(0xFF7EB1FF)
/**
 * This is used as the scheme's error color, with white text on it.
 */
private val LiveRed = Color(0xFFD62332)

/**
 * All five surfaceContainer levels use only CardNavy or CardNavySoft, so components that rely on
 * those tiers show just two shades.
 */
private val MatchdayColors = darkColorScheme(
    primary = AccentBlue,
    onPrimary = HeaderNavy,
    primaryContainer = HeaderNavy,
    onPrimaryContainer = TextPrimary,

    secondary = AccentBlue,
    onSecondary = HeaderNavy,
    secondaryContainer = AccentBlue,
    onSecondaryContainer = HeaderNavy,

    background = PageNavy,
    onBackground = TextPrimary,
    surface = CardNavy,
    onSurface = TextPrimary,
    surfaceVariant = CardNavySoft,
    onSurfaceVariant = TextMuted,

    error = LiveRed,
    onError = Color.White,
    outline = BorderNavy,

    surfaceContainer = CardNavy,
    surfaceContainerHigh = CardNavySoft,
    surfaceContainerHighest = CardNavySoft,
    surfaceContainerLow = CardNavy,
    surfaceContainerLowest = CardNavy,
)

@Composable
fun LeningradetsTheme(
    darkTheme: Boolean = true,
    content: @Composable () -> Unit,
) {
    // Descendants of content read these colors through MaterialTheme.colorScheme.
    MaterialTheme(
        colorScheme = MatchdayColors,
        content = content,
    )
}
