/*
 * Ties the four entity tables into one Room database at schema version 1 and exposes the single
 * DAO that every read and write goes through.
 */
package com.example.routinepet.data.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [PetEntity::class, TaskEntity::class, AppLogEntity::class, InventoryItemEntity::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room supplies the body; AppModule calls it for each DAO it provides.
     */
    abstract fun appDao(): AppDao
}
