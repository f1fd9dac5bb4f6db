/*
 * Wraps content in MaterialTheme using one light colour scheme built from Color.kt and the
 * Typography from Type.kt. No dark scheme is ever chosen.
 */
package com.example.routinepet.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not listed here keep lightColorScheme's defaults, such as tertiary and error.
 */
private val LightColorScheme = lightColorScheme(
    primary = PrimaryColor,
    onPrimary = BackgroundColor,
    secondary = SecondaryColor,
    onSecondary = BackgroundColor,
    background = BackgroundColor,
    onBackground = OnSurfaceColor,
    surface = SurfaceColor,
    onSurface = OnSurfaceColor
)

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // Every composable inside content reads its colours and text styles from here, so changing
    // either value restyles the whole subtree.
    MaterialTheme(
        colorScheme = LightColorScheme,
        typography = Typography,
        content = content
    )
}
