/*
 * Defines the app's five fixed ARGB colours, which Theme.kt maps onto Material 3 colour roles.
 */
package com.example.routinepet.ui.theme

import androidx.compose.ui.graphics.Color

val PrimaryColor = Color(0xFF0D9488)
val SecondaryColor = Color(0xFFF43F5E)
val BackgroundColor = Color(0xFFF0FDFA)
val SurfaceColor = Color(0xFFE0F2FE)
val OnSurfaceColor = Color(0xFF0F172A)
