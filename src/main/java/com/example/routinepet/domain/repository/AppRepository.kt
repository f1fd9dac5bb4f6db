/*
 * Declares the contract over tasks, the pet, inventory items and logs: each area exposes a Flow to
 * observe plus suspend functions for one-shot reads and writes.
 */
package com.example.routinepet.domain.repository

import com.example.routinepet.data.database.AppLogEntity
import com.example.routinepet.data.database.InventoryItemEntity
import com.example.routinepet.data.database.PetEntity
import com.example.routinepet.data.database.TaskEntity
import kotlinx.coroutines.flow.Flow

interface AppRepository {
    // Tasks
    val tasks: Flow<List<TaskEntity>>
    suspend fun insertTask(task: TaskEntity)
    suspend fun toggleTask(id: String): TaskEntity?
    suspend fun deleteTask(id: String)
    suspend fun resetAllData()

    // Pet
    val petFlow: Flow<PetEntity?>
    /**
     * One-shot suspend read of the pet for callers needing a current value rather than the petFlow
     * stream; the type allows null.
     */
    suspend fun getPetDirect(): PetEntity?
    suspend fun updatePet(pet: PetEntity)

    // Inventory
    val inventoryItemsFlow: Flow<List<InventoryItemEntity>>
    suspend fun getInventoryItemsDirect(): List<InventoryItemEntity>

    // Logs
    val logs: Flow<List<AppLogEntity>>
    suspend fun addLog(title: String, content: String)

    // Game Actions
    suspend fun feedPet(itemId: String): Boolean
    suspend fun buyItem(itemId: String): Boolean
    suspend fun equipAccessory(itemId: String)
    suspend fun ensureDefaultPetAndInventory()
}
