/*
 * Holds two reusable composable lambdas: a card body that draws a white cross, and a 16 dp meal
 * icon with no content description, which accessibility services skip. The cross is two 3 dp white
 * dividers, both centered in a Box that fills the card, so they meet at its middle at any card
 * size.
 */
package com.example.routinepet.presentation.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RestaurantMenu
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * As an object, each lambda is built once on first access and the same instance is shared by every
 * caller.
 */
internal object ComposableSingletonsDashboardScreenKt {

    /**
     * Card content: a white cross drawn from two centered dividers.
     */
    val crossCardContent: @Composable ColumnScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxSize()) {
            // Vertical bar: spans the Box's full height, and center alignment puts it at the
            // horizontal middle.
            Divider(
                modifier = Modifier.fillMaxHeight().width(3.dp).align(Alignment.Center),
                color = Color.White
            )
            // Horizontal bar, drawn after the vertical one, so it lies on top where they cross.
            Divider(
                modifier = Modifier.fillMaxWidth().height(3.dp).align(Alignment.Center),
                color = Color.White
            )
        }
    }

    /**
     * Small meal icon.
     */
    val mealIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.RestaurantMenu,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
    }
}
