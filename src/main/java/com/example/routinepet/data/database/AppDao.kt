/*
 * Declares the Room queries for the four tables. Reads that return a Flow emit again whenever
 * their table changes, which keeps the dashboard current. The suspend "Direct" and by-id reads
 * give one snapshot for step-by-step game logic. Every insert replaces any row with the same
 * primary key, so inserting also serves as updating.
 */
package com.example.routinepet.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AppDao {
    // --- Logs ---
    @Query("SELECT * FROM logs ORDER BY timestamp DESC")
    fun getLogs(): Flow<List<AppLogEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLog(log: AppLogEntity)

    @Query("DELETE FROM logs")
    suspend fun clearLogs()

    // --- Tasks ---
    @Query("SELECT * FROM tasks ORDER BY createdAt")
    fun getTasks(): Flow<List<TaskEntity>>

    /**
     * Returns null when no task has that id.
     */
    @Query("SELECT * FROM tasks WHERE id = :id")
    suspend fun getTaskById(id: String): TaskEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTask(task: TaskEntity)

    @Query("DELETE FROM tasks WHERE id = :id")
    suspend fun deleteTask(id: String)

    @Query("DELETE FROM tasks")
    suspend fun clearTasks()

    // --- Pet ---
    @Query("SELECT * FROM pet LIMIT 1")
    fun getPetFlow(): Flow<PetEntity?>

    /**
     * One-shot read of the same row the flow gives; if the table held several rows, LIMIT 1
     * returns whichever the database yields first.
     */
    @Query("SELECT * FROM pet LIMIT 1")
    suspend fun getPetDirect(): PetEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPet(pet: PetEntity)

    @Query("DELETE FROM pet")
    suspend fun clearPets()

    // --- Inventory ---
    @Query("SELECT * FROM inventory")
    fun getInventoryItemsFlow(): Flow<List<InventoryItemEntity>>

    @Query("SELECT * FROM inventory")
    suspend fun getInventoryItemsDirect(): List<InventoryItemEntity>

    @Query("SELECT * FROM inventory WHERE id = :id")
    suspend fun getInventoryItemById(id: String): InventoryItemEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertInventoryItem(item: InventoryItemEntity)

    /**
     * Writes the whole list in one call, and each row replaces any row with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertInventoryItems(items: List<InventoryItemEntity>)

    /**
     * Empties the table; the repository test shows reset bringing back all eight default items
     * afterwards.
     */
    @Query("DELETE FROM inventory")
    suspend fun clearInventory()
}
