/*
 * Drives MainActivity under Robolectric with native graphics on a tall 360×3000 dp screen, acting
 * through the same semantics nodes a user or screen reader meets. Each test first waits for the
 * visible text, then checks stored state through the activity's own repository, so screen and
 * database are shown to agree. The pixel tests draw the decor view into a bitmap and count exact
 * colours. The animation test pauses the test clock and measures frame by frame.
 */
package com.example.routinepet

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.example.routinepet.presentation.viewmodel.AppViewModel
import kotlin.math.abs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Each job of the dashboard, done as a user does it, with what the screen shows and what is stored. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h3000dp")
class DashboardTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Looks up the activity's existing AppViewModel rather than making a new one, so the test
     * reads the database the screen writes.
     */
    private val repository get() = ViewModelProvider(compose.activity)[AppViewModel::class.java].repository

    /**
     * Throws if no pet row exists.
     */
    private fun pet() = runBlocking { repository.getPetDirect()!! }

    /**
     * single fails unless exactly one item has that id.
     */
    private fun item(id: String) = runBlocking { repository.getInventoryItemsDirect().single { it.id == id } }

    /**
     * Takes one emission of the log flow, so the titles come newest first.
     */
    private fun logTitles() = runBlocking { repository.logs.first().map { it.title } }

    /**
     * Polls the semantics tree for up to 5 seconds, because the screen changes only after the
     * write and the flow emission that follows it.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun waitGone(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /**
     * Matches a button by its own text and the label of the ItemRow around it; ItemRow merges its
     * label into the parent node, so "beside" is the item label, e.g. "Party Hat · 15 coins" in
     * the shop or "Party Hat" in Inventory.
     */
    private fun waitForButton(text: String, beside: String) =
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(text) and hasParent(hasText(beside))).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Scrolls the node into view before clicking, since the dashboard is a vertical scroll.
     */
    private fun SemanticsNodeInteraction.tap() = performScrollTo().performClick()

    private fun button(text: String, beside: String) = compose.onNode(hasText(text) and hasParent(hasText(beside)))

    /**
     * Every quest added here is ticked as recurring, and the helper returns only once the new name
     * shows on screen.
     */
    private fun addQuest(name: String, description: String) {
        compose.onNodeWithText("Quest name").performTextInput(name)
        compose.onNodeWithText("Description").performTextInput(description)
        compose.onNodeWithText("Recurring").tap()
        compose.onNodeWithContentDescription("Add quest").tap()
        waitFor(name)
    }

    /**
     * Waits for the seeded shop, so every test starts from the default pet and inventory.
     */
    @Before
    fun waitForDefaults() = waitFor("Party Hat · 15 coins")

    @Test
    fun addQuest() {
        addQuest("Drink water", "8 glasses")

        // The defaults of a new quest, plus the suffix from the ticked Recurring box.
        compose.onNodeWithText("+10 XP, +10 coins · recurring").assertExists()
        waitFor("New Quest Created")
        val task = runBlocking { repository.tasks.first().single() }
        // Compared as one list so a failure shows every field: a new quest is stored as recurring
        // and not completed.
        assertEquals(listOf("Drink water", "8 glasses", true, false), listOf(task.name, task.description, task.isRecurring, task.isCompleted))
    }

    @Test
    fun completeAndUncheckQuest() {
        addQuest("Drink water", "8 glasses")

        compose.onNodeWithText("Drink water").tap()
        // Completing adds 10 XP and 10 coins to the defaults of 0 and 50, and happiness goes from
        // 80% to 90%.
        waitFor("Level 1 · XP 10 · Coins 60")
        compose.onNodeWithText("Happiness 90%").assertExists()
        waitFor("Habit Completed: Drink water")

        // Unchecking takes the rewards back, so checking again earns them only once
        compose.onNodeWithText("Drink water").tap()
        waitFor("Habit Unchecked: Drink water")
        waitFor("Level 1 · XP 0 · Coins 50")
        assertEquals(false, runBlocking { repository.tasks.first().single().isCompleted })
        compose.onNodeWithText("Drink water").tap()
        waitFor("Level 1 · XP 10 · Coins 60")
        // Four titles: the creation, two completions and the uncheck.
        compose.waitUntil(5_000) { logTitles().size == 4 }
        assertEquals(listOf(10, 60, 1), pet().let { listOf(it.xp, it.coins, it.level) })
    }

    @Test
    fun deleteQuest() {
        addQuest("Drink water", "8 glasses")

        compose.onNodeWithContentDescription("Delete Drink water").tap()
        waitGone("Drink water")
        assertTrue(runBlocking { repository.tasks.first().isEmpty() })
    }

    @Test
    fun buyItemOnlyWithEnoughCoins() {
        // Party Hat costs 15, so coins drop from 50 to 35 and the hat moves to Inventory with an
        // Equip button.
        button("Buy", beside = "Party Hat · 15 coins").tap()
        waitFor("Level 1 · XP 0 · Coins 35")
        waitForButton("Equip", beside = "Party Hat")
        waitFor("Purchased Shop Item")
        compose.onNodeWithText("Party Hat · 15 coins").assertDoesNotExist()
        assertTrue(item("party_hat").isOwned)

        // 35 coins do not buy a 50-coin crown
        button("Buy", beside = "Royal Crown · 50 coins").tap()
        // A refusal changes nothing on screen, so the test waits for idle instead of for text.
        compose.waitForIdle()
        compose.onNodeWithText("Level 1 · XP 0 · Coins 35").assertExists()
        compose.onNodeWithText("Royal Crown · 50 coins").assertExists()
        assertEquals(false, item("royal_crown").isOwned)
        // The refused purchase writes no log entry.
        assertEquals(listOf("Purchased Shop Item"), logTitles())
    }

    @Test
    fun feedPet() {
        button("Buy", beside = "Golden Apple · 5 coins").tap()
        waitForButton("Feed", beside = "Golden Apple")
        // Buying the apple costs 5 coins; feeding then starts the two-second eating effect.
        button("Feed", beside = "Golden Apple").tap()
        // Red hearts rise while the pet eats, for a moment
        val hearts = { screenPixels().count { Color.red(it) > 200 && Color.green(it) < 100 && Color.blue(it) < 100 } }
        // Counts strongly red pixels while the pet eats; advancing 2500 ms passes the 2000 ms
        // timer, after which none remain.
        assertTrue(hearts() > 20)
        compose.mainClock.advanceTimeBy(2500)
        assertEquals(0, hearts())

        // Happiness rises from 80% to the 100% cap, and the eaten apple is no longer owned, so it
        // is back in the shop.
        waitFor("Happiness 100%")
        waitFor("Golden Apple · 5 coins")
        assertEquals(false, item("apple").isOwned)
        assertEquals(1.0f, pet().happiness)
        waitFor("Fed Pet")
    }

    @Test
    fun equipOneAccessoryAtATime() {
        button("Buy", beside = "Party Hat · 15 coins").tap()
        waitForButton("Equip", beside = "Party Hat")
        button("Buy", beside = "Cool Sunglasses · 20 coins").tap()
        waitForButton("Equip", beside = "Cool Sunglasses")

        button("Equip", beside = "Party Hat").tap()
        waitForButton("Take off", beside = "Party Hat")
        button("Take off", beside = "Party Hat").tap()
        waitForButton("Equip", beside = "Party Hat")
        button("Equip", beside = "Party Hat").tap()
        waitForButton("Take off", beside = "Party Hat")
        // Equipping the sunglasses while the hat is worn takes the hat off, so its button reads
        // Equip again.
        button("Equip", beside = "Cool Sunglasses").tap()
        waitForButton("Take off", beside = "Cool Sunglasses")
        // Six titles: two purchases, three equips and one take-off.
        compose.waitUntil(5_000) { logTitles().size == 6 }
        button("Equip", beside = "Party Hat").assertExists()
        assertEquals(listOf(false, true), listOf(item("party_hat").isEquipped, item("sunglasses").isEquipped))
        // The four newest titles are sorted, so the check does not depend on their order among
        // themselves.
        assertEquals(listOf("Equipped Accessory", "Equipped Accessory", "Equipped Accessory", "Unequipped Accessory"), logTitles().take(4).sorted())
    }

    @Test
    fun renamePetAndChangeSpeciesAreLoggedNewestFirst() {
        compose.onNodeWithText("New name").performTextInput("Ember")
        compose.onNodeWithText("Rename").tap()
        // The text field still holds "Ember", so nodes with a set-text action are excluded to find
        // the pet-name header.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Ember") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        waitFor("Pet Renamed")

        compose.onNodeWithText("Fox").tap()
        waitFor("Species: fox")
        waitFor("Species Shifted")
        assertEquals(listOf("Ember", "fox"), pet().let { listOf(it.name, it.species) })
        // Newest first: the species change comes before the rename.
        assertEquals(listOf("Species Shifted", "Pet Renamed"), logTitles())
    }

    @Test
    fun sandboxBoosterRaisesLevel() {
        compose.onNodeWithText("Sandbox booster: +100 coins, +100 XP").tap()
        // 100 XP reaches level 2, and coins go from 50 to 150.
        waitFor("Level 2 · XP 100 · Coins 150")
        waitFor("Sandbox Booster Activated")
        assertEquals(2, pet().level)
    }

    @Test
    fun resetAllDataBringsBackTheDefaults() {
        addQuest("Drink water", "8 glasses")
        button("Buy", beside = "Party Hat · 15 coins").tap()
        waitForButton("Equip", beside = "Party Hat")
        compose.onNodeWithText("Sandbox booster: +100 coins, +100 XP").tap()
        waitFor("Sandbox Booster Activated")

        // Reset removes the quest, restores the default pet with 50 coins, empties the log and
        // makes all 8 shop items unowned again.
        compose.onNodeWithText("Reset all data").tap()
        waitGone("Drink water")
        waitFor("Level 1 · XP 0 · Coins 50")
        waitFor("Party Hat · 15 coins")
        compose.onNodeWithText("Sandbox Booster Activated").assertDoesNotExist()
        assertTrue(logTitles().isEmpty())
        assertEquals(8, runBlocking { repository.getInventoryItemsDirect() }.count { !it.isOwned })
    }

    @Test
    fun petLooksFollowSpeciesAccessoryAndLevel() {
        // Exact ARGB ints, so a pixel counts only when drawn in exactly that colour.
        val dragonGreen = 0xFF10B981.toInt()
        val catOrange = 0xFFF59E0B.toInt()
        val hatPink = 0xFFEC4899.toInt()
        // The default pet is a dragon.
        assertTrue(screenPixels().count { it == dragonGreen } > 1000)

        compose.onNodeWithText("Cat").tap()
        waitFor("Species: cat")
        button("Buy", beside = "Party Hat · 15 coins").tap()
        waitForButton("Equip", beside = "Party Hat")
        button("Equip", beside = "Party Hat").tap()
        waitForButton("Take off", beside = "Party Hat")
        val young = screenPixels()
        assertEquals(0, young.count { it == dragonGreen })
        assertTrue(young.count { it == hatPink } > 100)

        // From level 30 the pet is drawn at 1.20 of its size, against 0.75 below level 8
        for (xp in 100..2900 step 100) {
            compose.onNodeWithText("Sandbox booster: +100 coins, +100 XP").tap()
            compose.waitUntil(5_000) { pet().xp == xp }
        }
        waitFor("Level 30 · XP 2900 · Coins 2935")
        val youngOrange = young.count { it == catOrange }
        val adultOrange = screenPixels().count { it == catOrange }
        // The message carries both counts, so a failure shows how far the grown pet fell short of
        // twice the young pet's orange area.
        assertTrue("adult $adultOrange, young $youngOrange", youngOrange > 1000 && adultOrange > 2 * youngOrange)
    }

    /**
     * xhdpi draws two pixels per dp, so the gaps are measured in finer steps.
     */
    @Test
    @Config(qualifiers = "+xhdpi")
    fun petMovesWithoutJumpsWhenItsLoopsRestart() {
        // The ears swing against each other on the 1400 ms tail loop
        compose.onNodeWithText("Bunny").tap()
        waitFor("Species: bunny")
        // 1600 ms is longer than one 1400 ms loop, so a restart falls inside the sample.
        val earGaps = topGapPerFrame(color = 0xFFF3F4F6.toInt(), millis = 1600)
        // Between consecutive frames the gap must change by fewer than 10 pixel rows; a loop that
        // restarts from a different pose shows as a larger jump.
        assertTrue(earGaps.toString(), earGaps.zipWithNext { a, b -> abs(b - a) }.max() < 10)

        // From level 30 sparkles bob on the 2000 ms bounce loop
        runBlocking { repository.updatePet(pet().copy(level = 30)) }
        waitFor("Level 30 · XP 0 · Coins 50")
        // 2200 ms is longer than one 2000 ms loop, so a restart falls inside the sample.
        val sparkleGaps = topGapPerFrame(color = 0xFFFBBF24.toInt(), millis = 2200)
        assertTrue(sparkleGaps.toString(), sparkleGaps.zipWithNext { a, b -> abs(b - a) }.max() < 10)
    }

    /**
     * Frame by frame, how far the colour's top on the left of the screen lies below its top on the
     * right. While the test clock advances by itself it stops endless animations, so the screen
     * starts again on a paused clock first.
     */
    private fun topGapPerFrame(color: Int, millis: Int): List<Int> {
        // The clock is paused before the recreate, so the new composition starts its animations on
        // the paused clock.
        compose.mainClock.autoAdvance = false
        compose.activityRule.scenario.recreate()
        val width = compose.activity.window.decorView.width
        // One frame per 16 ms plus a second's margin: for 1600 ms, (1600 + 1000) / 16 = 162, so
        // 163 frames; frames before the colour first shows are dropped, and a later frame without
        // it fails the non-null step.
        val gaps = (0..(millis + 1000) / 16).map {
            compose.mainClock.advanceTimeByFrame()
            // Only the top 700 rows are drawn; at xhdpi that covers the 12 dp padding and the 260
            // dp pet area (24 + 520 pixels).
            val pixels = screenPixels(rows = 700)
            // Scans from the top; the first index with the colour in the chosen half gives that
            // half's top row as index / width, or null when the colour is absent there.
            fun top(left: Boolean) = pixels.indices.firstOrNull { pixels[it] == color && (it % width < width / 2) == left }?.div(width)
            // Null unless the colour shows on both halves; positive when its top on the left lies
            // lower than on the right.
            top(left = true)?.let { left -> top(left = false)?.let { right -> left - right } }
        }.dropWhile { it == null }.map { it!! }
        compose.mainClock.autoAdvance = true
        // More than millis / 16 frames must remain, e.g. over 100 for 1600 ms, so the samples span
        // the whole loop.
        assertTrue(gaps.size > millis / 16)
        return gaps
    }

    private fun screenPixels(rows: Int? = null): IntArray {
        // With an auto-advancing clock it first waits for pending work to settle; with a paused
        // clock it draws the current frame as it is, so frame stepping stays in control.
        if (compose.mainClock.autoAdvance) compose.waitForIdle()
        val view = compose.activity.window.decorView
        // rows limits the bitmap height and with it the drawn area; the whole window is drawn when
        // rows is null.
        val bitmap = Bitmap.createBitmap(view.width, rows ?: view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // getPixels gives one ARGB int per pixel, row after row, so index / width is the row and
        // index % width the column.
        return IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
    }
}
