/*
 * Builds a new task that is not yet completed from the constructor values. When invoked, it stores
 * the task through the view model's repository and then writes a log entry about it.
 */
package com.example.routinepet.presentation.viewmodel

import com.example.routinepet.data.database.TaskEntity
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

class AddTaskCoroutine(
    private val name: String,
    private val description: String,
    private val isRecurring: Boolean,
    private val model: AppViewModel
){
    // Stores the new task, then records a log entry announcing it.
    suspend operator fun invoke(scope: CoroutineScope) {
        // A random UUID gives every call its own id, so invoking one instance twice stores two
        // separate tasks.
        val task = TaskEntity(
            id = UUID.randomUUID().toString(),
            name = name,
            description = description,
            isCompleted = false,
            isRecurring = isRecurring,
            lastCompletedDate = null,
            createdAt = System.currentTimeMillis()
        )
        // The log is only written after the insert returns, so a failed insert leaves no log
        // entry.
        model.repository.insertTask(task)
        model.repository.addLog(
            "New Quest Created",
            "Added '$name': reward +10 XP, +10 Gold coins."
        )
    }
}
