/*
 * Room row for the "pet" table with level, XP, happiness, coins and streak; id defaults to 1, so
 * omitted ids share one row.
 */
package com.example.routinepet.data.database

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "pet")
data class PetEntity(
    @PrimaryKey val id: Int = 1,
    val name: String,
    val species: String,
    val level: Int = 1,
    val xp: Int = 0,
    val happiness: Float = 1.0f,
    val coins: Int = 50,
    val streak: Int = 0,
    val lastStreakUpdate: Long = 0L
)
