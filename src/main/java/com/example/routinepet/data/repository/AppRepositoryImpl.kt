/*
 * Implements the app repository on top of a single DAO. The log, task, pet and inventory flows are
 * handed straight through from the DAO. The suspend methods read the current rows, build changed
 * copies and write them back with insert calls. Toggling a task, buying an item, equipping an
 * accessory and feeding each change the pet's coins, XP or happiness, then append a log entry
 * through addLog. Every write is its own DAO call, and ensureDefaultPetAndInventory seeds a pet
 * and a catalogue that resetAllData restores after wiping all tables.
 */
package com.example.routinepet.data.repository

import com.example.routinepet.data.database.AppDao
import com.example.routinepet.data.database.AppLogEntity
import com.example.routinepet.data.database.InventoryItemEntity
import com.example.routinepet.data.database.PetEntity
import com.example.routinepet.data.database.TaskEntity
import com.example.routinepet.domain.repository.AppRepository
import java.time.LocalDate
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/**
 * A single injected instance is shared, so each flow property below is obtained from the DAO once,
 * at construction.
 */
@Singleton
class AppRepositoryImpl @Inject constructor(
    private val appDao: AppDao
) : AppRepository {

    // --- Logs ---
    override val logs: Flow<List<AppLogEntity>> = appDao.getLogs()

    /**
     * Each entry gets a fresh random UUID string as its id and the current wall-clock
     * milliseconds, so repeated identical titles still become separate rows.
     */
    override suspend fun addLog(title: String, content: String) {
        appDao.insertLog(
            AppLogEntity(
                id = UUID.randomUUID().toString(),
                title = title,
                content = content,
                timestamp = System.currentTimeMillis()
            )
        )
    }

    // --- Tasks ---
    override val tasks: Flow<List<TaskEntity>> = appDao.getTasks()

    override suspend fun insertTask(task: TaskEntity) {
        appDao.insertTask(task)
    }

    override suspend fun deleteTask(id: String) {
        appDao.deleteTask(id)
    }

    /**
     * Returns null when no task has this id. Otherwise it flips completion, stores today's date
     * text or clears it, and saves the task before touching the pet. If no pet exists, the task
     * change stays but no reward and no log are written.
     */
    override suspend fun toggleTask(id: String): TaskEntity? {
        val task = appDao.getTaskById(id) ?: return null
        val nowCompleted = !task.isCompleted
        val updatedTask = task.copy(
            isCompleted = nowCompleted,
            lastCompletedDate = if (nowCompleted) LocalDate.now().toString() else null
        )
        appDao.insertTask(updatedTask)

        // If completed, reward the pet!
        val pet = appDao.getPetDirect() ?: return updatedTask
        if (nowCompleted) {
            // Award stats
            val updatedXp = pet.xp + updatedTask.xpReward
            // XP scale: level up every 100 XP
            val updatedLevel = (updatedXp / 100) + 1
            val updatedCoins = pet.coins + updatedTask.coinReward

            // Cap happiness at 1.0, increase by 10%
            val updatedHappiness = (pet.happiness + 0.10f).coerceAtMost(1.0f)

            val updatedPet = pet.copy(
                xp = updatedXp,
                level = updatedLevel,
                coins = updatedCoins,
                happiness = updatedHappiness
            )
            appDao.insertPet(updatedPet)

            // Write to audit log
            addLog(
                title = "Habit Completed: ${updatedTask.name}",
                content = "Gained ${updatedTask.xpReward} XP & ${updatedTask.coinReward} Gold coins! Pet feels happier (+10%)."
            )
        } else {
            // Take back the XP and coins, so checking again doesn't pay twice
            val updatedXp = pet.xp - updatedTask.xpReward
            // Unchecking reverses only the XP and coins and recomputes level with the same
            // formula, leaving happiness as it was.
            appDao.insertPet(pet.copy(xp = updatedXp, level = (updatedXp / 100) + 1, coins = pet.coins - updatedTask.coinReward))

            // Uncheck logs
             addLog(
                title = "Habit Unchecked: ${updatedTask.name}",
                content = "Task was unmarked. Took back ${updatedTask.xpReward} XP & ${updatedTask.coinReward} Gold coins."
            )
        }
        return updatedTask
    }

    // --- Pet ---
    override val petFlow: Flow<PetEntity?> = appDao.getPetFlow()

    override suspend fun getPetDirect(): PetEntity? = appDao.getPetDirect()

    override suspend fun updatePet(pet: PetEntity) {
        appDao.insertPet(pet)
    }

    /**
     * Can be called repeatedly: the pet and the inventory are each seeded only when missing.
     */
    override suspend fun ensureDefaultPetAndInventory() {
        val pet = appDao.getPetDirect()
        if (pet == null) {
            val defaultPet = PetEntity(
                id = 1,
                name = "Pixel",
                species = "dragon",
                level = 1,
                xp = 0,
                happiness = 0.8f,
                coins = 50 // Starting coins
            )
            appDao.insertPet(defaultPet)
        }

        val currentInventory = appDao.getInventoryItemsDirect()
        // Seeding happens only when the table has no rows at all, so a partly filled inventory is
        // not topped up.
        if (currentInventory.isEmpty()) {
            val defaultItems = listOf(
                // Accessories
                InventoryItemEntity("party_hat", "Party Hat", "accessory", 15, isOwned = false, isEquipped = false),
                InventoryItemEntity("royal_crown", "Royal Crown", "accessory", 50, isOwned = false, isEquipped = false),
                InventoryItemEntity("sunglasses", "Cool Sunglasses", "accessory", 20, isOwned = false, isEquipped = false),
                InventoryItemEntity("bow_tie", "Red Bow Tie", "accessory", 10, isOwned = false, isEquipped = false),
                // Foods
                InventoryItemEntity("apple", "Golden Apple", "food", 5, isOwned = false, isEquipped = false),
                InventoryItemEntity("berry", "Sweet Berry", "food", 2, isOwned = false, isEquipped = false),
                InventoryItemEntity("fish", "Rainbow Fish", "food", 10, isOwned = false, isEquipped = false),
                InventoryItemEntity("cake", "Strawberry Cake", "food", 8, isOwned = false, isEquipped = false)
            )
            appDao.insertInventoryItems(defaultItems)
        }
    }

    // --- Shop / Inventory ---
    override val inventoryItemsFlow: Flow<List<InventoryItemEntity>> = appDao.getInventoryItemsFlow()

    override suspend fun getInventoryItemsDirect(): List<InventoryItemEntity> = appDao.getInventoryItemsDirect()

    override suspend fun buyItem(itemId: String): Boolean {
        val pet = appDao.getPetDirect() ?: return false
        val item = appDao.getInventoryItemById(itemId) ?: return false

        // Both conditions must hold, so an already owned item or too few coins returns false with
        // nothing written. For example, 20 coins buying an item priced 15 leaves 5.
        if (pet.coins >= item.price && !item.isOwned) {
            // The pet's coins are saved before the item is marked owned.
            val updatedPet = pet.copy(coins = pet.coins - item.price)
            appDao.insertPet(updatedPet)

            val updatedItem = item.copy(isOwned = true)
            appDao.insertInventoryItem(updatedItem)

            addLog(
                title = "Purchased Shop Item",
                content = "Bought ${item.name} for ${item.price} Gold coins!"
            )
            return true
        }
        return false
    }

    override suspend fun equipAccessory(itemId: String) {
        val items = appDao.getInventoryItemsDirect()
        // The target accessory is toggled and every other accessory is unequipped, so at most one
        // accessory stays equipped. Non-accessory rows are written back unchanged. An id that
        // matches no accessory unequips them all.
        val updated = items.map { item ->
            if (item.category == "accessory") {
                if (item.id == itemId) item.copy(isEquipped = !item.isEquipped) else item.copy(isEquipped = false)
            } else {
                item
            }
        }
        appDao.insertInventoryItems(updated)

        // The log message depends on whether the target ended up equipped, so toggling it off or
        // passing an unknown id logs the unequip text.
        val targetItem = updated.firstOrNull { it.id == itemId && it.isEquipped }
        if (targetItem != null) {
             addLog(
                title = "Equipped Accessory",
                content = "Equipped ${targetItem.name} on your pet!"
            )
        } else {
            addLog(
                title = "Unequipped Accessory",
                content = "Took off accessory."
            )
        }
    }

    override suspend fun feedPet(itemId: String): Boolean {
        val pet = appDao.getPetDirect() ?: return false
        val item = appDao.getInventoryItemById(itemId) ?: return false
        // Eating clears isOwned, so each food item feeds once until it is bought again. Happiness
        // of 0.9 plus 0.25 caps at 1.0.
        if (item.isOwned && item.category == "food") {
            // Eat the item
            appDao.insertInventoryItem(item.copy(isOwned = false))

            // Heal/boost happiness
            val updatedHappiness = (pet.happiness + 0.25f).coerceAtMost(1.0f)
            appDao.insertPet(pet.copy(happiness = updatedHappiness))

            addLog(
                title = "Fed Pet",
                content = "Fed ${item.name} to ${pet.name}! Happiness increased (+25%)."
            )
            return true
        }
        return false
    }

    /**
     * The log, task, pet and inventory tables are cleared, then reseeded, so afterwards the pet
     * and catalogue are back to their defaults with no tasks and no logs.
     */
    override suspend fun resetAllData() {
        appDao.clearLogs()
        appDao.clearTasks()
        appDao.clearPets()
        appDao.clearInventory()
        ensureDefaultPetAndInventory()
    }
}
