/*
 * Room row for one activity-log entry; the DAO lists entries newest first by timestamp.
 */
package com.example.routinepet.data.database

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "logs")
data class AppLogEntity(
    @PrimaryKey val id: String,
    val title: String,
    val content: String,
    val timestamp: Long
)
