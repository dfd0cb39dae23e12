package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Elegant dark-oriented glassmorphism palette
val BackgroundDark = Color(0xFF05070A) // Near Black
val TextPrimary = Color(0xFFF1F5F9) // Light Grey
val TextSecondary = Color(0xFF94A3B8) // Medium Grey
val RedDanger = Color(0xFFEF4444) // Red Alert

// Immersive accents
val ImmersiveBlue = Color(0xFF3B82F6)     // Bright Modern Blue
val ImmersiveIndigo = Color(0xFF4F46E5)   // Vivid Indigo
val ImmersiveEmerald = Color(0xFF10B981)  // Vibrant Emerald
val ImmersiveAmber = Color(0xFFF59E0B)   // Sharp Amber
val Slate800 = Color(0xFF1E293B)        // Surface Background
val Slate950 = Color(0xFF020617)        // Deep Void

/**
 * The top byte is alpha: 0x22 is 34/255, about 13% white over whatever lies beneath, and the
 * border's 0x1B is about 11%.
 */
val GlassSurfaceDark = Color(0x22FFFFFF)  // Subtle White Lens Tint
val GlassBorder = Color(0x1BFFFFFF)       // Minimal border grid
