/*
 * Room row for one shop item; the dashboard sorts items into sections by category "food" or
 * "accessory" and by the owned and equipped flags.
 */
package com.example.routinepet.data.database

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "inventory")
data class InventoryItemEntity(
    @PrimaryKey val id: String,
    val name: String,
    val category: String,
    val price: Int,
    val isOwned: Boolean,
    val isEquipped: Boolean
)
