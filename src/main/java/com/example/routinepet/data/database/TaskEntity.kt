/*
 * Room row for the "tasks" table, keyed by a caller-supplied string id, with completion state and
 * XP and coin rewards defaulting to 10.
 */
package com.example.routinepet.data.database

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "tasks")
data class TaskEntity(
    @PrimaryKey val id: String,
    val name: String,
    val description: String,
    val isCompleted: Boolean,
    val isRecurring: Boolean,
    val lastCompletedDate: String?,
    val xpReward: Int = 10,
    val coinReward: Int = 10,
    val createdAt: Long
)
