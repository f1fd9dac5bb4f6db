/*
 * Launches MainActivity on a 411×891 dp xhdpi screen under Robolectric, checks the seeded pet and
 * all eight shop items with their prices, then writes a PNG of the drawn window for inspection.
 */
package com.example.routinepet

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Starts the app as its launcher does and saves what the screen shows to target/screenshots. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class MainActivityTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTheDefaultPetAndShop() {
        // Waits up to 10 seconds, because the seeded shop items show up only after the first
        // frame.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Golden Apple · 5 coins").fetchSemanticsNodes().isNotEmpty() }
        // Defaults: a dragon named Pixel at level 1 with 0 XP, 50 coins and 80% happiness.
        compose.onNodeWithText("Pixel").assertExists()
        compose.onNodeWithText("Species: dragon").assertExists()
        compose.onNodeWithText("Level 1 · XP 0 · Coins 50").assertExists()
        compose.onNodeWithText("Happiness 80%").assertExists()
        listOf(
            "Party Hat · 15", "Royal Crown · 50", "Cool Sunglasses · 20", "Red Bow Tie · 10",
            "Golden Apple · 5", "Sweet Berry · 2", "Rainbow Fish · 10", "Strawberry Cake · 8"
        ).forEach { compose.onNodeWithText("$it coins").assertExists() }

        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the test run's working directory; mkdirs leaves an existing
        // folder as it is.
        File("target/screenshots").mkdirs()
        File("target/screenshots/dashboard.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
