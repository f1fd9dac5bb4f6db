/*
 * Builds the Room database and repository through AppModule's functions under Robolectric, seeds
 * the defaults before each test and closes the database after it. Each test calls the repository
 * directly and checks the stored pet, items, tasks and log titles. The asserted levels fit one
 * level per 100 XP: 95 XP is level 1, 105 level 2 and 250 level 3.
 */
package com.example.routinepet.data.repository

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.routinepet.data.database.TaskEntity
import com.example.routinepet.di.AppModule
import com.example.routinepet.presentation.viewmodel.AppViewModel
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules the jobs rest on, through the Room database and repository that AppModule provides. */
@RunWith(RobolectricTestRunner::class)
class AppRepositoryImplTest {

    /**
     * Opened on the routine_pet.db file of the test application context.
     */
    private val database = AppModule.provideDatabase(ApplicationProvider.getApplicationContext())
    private val repository = AppModule.provideRepository(AppRepositoryImpl(AppModule.provideAppDao(database)))

    private fun pet() = runBlocking { repository.getPetDirect()!! }

    private fun items() = runBlocking { repository.getInventoryItemsDirect().associateBy { it.id } }

    private fun logTitles() = runBlocking { repository.logs.first().map { it.title } }

    /**
     * A quest with id "q" named "Run", worth xpReward XP and 5 coins, not yet completed.
     */
    private fun quest(xpReward: Int) = TaskEntity("q", "Run", "5 km", false, false, null, xpReward, 5, 0L)

    /**
     * Seeds the default pet (Pixel, 50 coins, happiness 0.8) and the eight unowned items.
     */
    @Before
    fun defaults() = runBlocking { repository.ensureDefaultPetAndInventory() }

    @After
    fun close() = database.close()

    @Test
    fun completingQuestRewardsLevelsAndCapsHappinessAndUncheckingTakesXpAndCoinsBack() = runBlocking {
        // 95 + 10 XP crosses 100, raising level 1 to 2, and happiness starting at 0.95 ends capped
        // at 1.0.
        repository.updatePet(pet().copy(xp = 95, happiness = 0.95f))
        repository.insertTask(quest(xpReward = 10))

        // toggleTask returns the updated task, with today's ISO date as lastCompletedDate while it
        // is completed and null after unchecking.
        val completed = repository.toggleTask("q")!!
        assertTrue(completed.isCompleted)
        assertEquals(LocalDate.now().toString(), completed.lastCompletedDate)
        assertEquals(listOf(105, 2, 55), pet().let { listOf(it.xp, it.level, it.coins) })
        assertEquals(1.0f, pet().happiness)

        // Unchecking takes back 10 XP and 5 coins, so the level falls back to 1.
        val unchecked = repository.toggleTask("q")!!
        assertFalse(unchecked.isCompleted)
        assertNull(unchecked.lastCompletedDate)
        assertEquals(listOf(95, 1, 50), pet().let { listOf(it.xp, it.level, it.coins) })
        assertEquals(listOf("Habit Completed: Run", "Habit Unchecked: Run"), logTitles().sorted())
        // An unknown id gives null.
        assertNull(repository.toggleTask("missing"))
    }

    @Test
    fun purchaseIsRefusedWithoutCoinsWhenOwnedOrUnknown() = runBlocking {
        // Cake costs 8: 50 - 8 = 42.
        assertTrue(repository.buyItem("cake"))
        assertEquals(42, pet().coins)

        // Refused in turn: already owned, a 50-coin crown against 42 coins, and an id not in the
        // shop; none of them costs coins or writes a log.
        assertFalse(repository.buyItem("cake"))
        assertFalse(repository.buyItem("royal_crown"))
        assertFalse(repository.buyItem("unknown"))
        assertEquals(42, pet().coins)
        assertFalse(items().getValue("royal_crown").isOwned)
        assertEquals(listOf("Purchased Shop Item"), logTitles())
    }

    @Test
    fun feedingTakesOwnedFoodOnlyAndCapsHappiness() = runBlocking {
        repository.buyItem("party_hat")
        // Feeding needs owned food: the unowned apple and the owned but non-food hat are both
        // refused, the hat stays owned and happiness stays 0.8.
        assertFalse(repository.feedPet("apple"))
        assertFalse(repository.feedPet("party_hat"))
        assertTrue(items().getValue("party_hat").isOwned)
        assertEquals(0.8f, pet().happiness)

        repository.buyItem("apple")
        // Feeding uses up the apple and raises happiness from 0.8 to the 1.0 cap.
        assertTrue(repository.feedPet("apple"))
        assertFalse(items().getValue("apple").isOwned)
        assertEquals(1.0f, pet().happiness)
        assertEquals(listOf("Fed Pet", "Purchased Shop Item", "Purchased Shop Item"), logTitles().sorted())
    }

    @Test
    fun equippingOneAccessoryTakesOffTheOtherAndEquippingTheWornOneTakesItOff() = runBlocking {
        // Equipping a second accessory takes the first off; equipping the worn one again takes it
        // off and logs it as Unequipped.
        repository.equipAccessory("party_hat")
        repository.equipAccessory("sunglasses")
        assertEquals(setOf("sunglasses"), items().values.filter { it.isEquipped }.map { it.id }.toSet())

        repository.equipAccessory("sunglasses")
        assertTrue(items().values.none { it.isEquipped })
        assertEquals(listOf("Equipped Accessory", "Equipped Accessory", "Unequipped Accessory"), logTitles().sorted())
    }

    @Test
    fun resetBringsBackExactlyTheDefaultsAndStartKeepsExistingData() = runBlocking {
        repository.updatePet(pet().copy(name = "Ember", species = "fox", xp = 300, level = 4))
        repository.buyItem("apple")
        repository.equipAccessory("bow_tie")
        repository.insertTask(quest(xpReward = 10))

        // Seeding again keeps existing rows: the renamed pet and the owned apple remain.
        repository.ensureDefaultPetAndInventory()
        assertEquals("Ember", pet().name)
        assertTrue(items().getValue("apple").isOwned)

        repository.resetAllData()
        val pet = pet()
        assertEquals(listOf("Pixel", "dragon", 1, 0, 50, 0.8f), listOf(pet.name, pet.species, pet.level, pet.xp, pet.coins, pet.happiness))
        // All 8 items come back unowned and unequipped, so reset rewrites the inventory instead of
        // keeping what was bought.
        assertEquals(8, items().values.count { !it.isOwned && !it.isEquipped })
        assertTrue(repository.tasks.first().isEmpty())
        assertTrue(logTitles().isEmpty())
    }

    @Test
    fun sandboxBoosterSetsLevelFromXp() {
        // Builds the view model by hand around this repository, without Hilt.
        val viewModel = AppViewModel(repository)
        viewModel.sandboxGrantCoinsAndXp(10, 250)

        val deadline = System.currentTimeMillis() + 5_000
        // The view model's coroutines resume on the main looper, which Robolectric runs only when
        // told, so the loop idles it until the booster's log entry appears or 5 seconds pass.
        while (logTitles().isEmpty() && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idle()
        // 250 XP gives level 3, and coins go from 50 + 10 to 60.
        assertEquals(listOf(250, 3, 60), pet().let { listOf(it.xp, it.level, it.coins) })
        assertEquals("Sandbox Booster Activated", logTitles().first())
    }
}
