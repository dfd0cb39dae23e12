/*
 * Wraps content in MaterialTheme with one of two fixed color schemes, chosen by a flag that
 * defaults to dark. Roles not set in either scheme keep the Material 3 defaults.
 */
package com.example.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The surface color is translucent white (alpha 0x22), so surfaces tint whatever is drawn beneath
 * them.
 */
private val DarkColorScheme = darkColorScheme(
    primary = ImmersiveBlue,
    secondary = ImmersiveEmerald,
    tertiary = ImmersiveAmber,
    background = BackgroundDark,
    surface = GlassSurfaceDark,
    onBackground = TextPrimary,
    onSurface = TextPrimary,
    error = RedDanger
)

private val LightColorScheme = lightColorScheme(
    primary = ImmersiveBlue,
    secondary = ImmersiveEmerald,
    tertiary = ImmersiveAmber,
    background = Color(0xFFF1F5F9),
    surface = Color(0xDDFFFFFF),
    onBackground = Color(0xFF0F172A),
    onSurface = Color(0xFF0F172A),
    error = RedDanger
)

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = true,
    content: @Composable () -> Unit
) {
    // The system dark-mode setting is not read, so callers must pass false to get the light
    // scheme.
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
