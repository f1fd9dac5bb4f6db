/*
 * Connects the pet app's UI to the repository. Four flows (logs, tasks, pet and inventory) come
 * straight from the repository, so all screen state comes from them. Each user action launches a
 * coroutine in viewModelScope, and its result reaches the UI only when those flows emit. Pet edits
 * read the pet once, copy it with the changed fields, write it back and add a log entry. They do
 * nothing when no pet exists.
 */
package com.example.routinepet.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.routinepet.data.database.AppLogEntity
import com.example.routinepet.data.database.InventoryItemEntity
import com.example.routinepet.data.database.PetEntity
import com.example.routinepet.data.database.TaskEntity
import com.example.routinepet.domain.repository.AppRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

@HiltViewModel
class AppViewModel @Inject constructor(
    val repository: AppRepository
) : ViewModel() {

    init {
        // Seeding runs once per ViewModel instance, on viewModelScope, so it is cancelled if the
        // ViewModel is cleared before it finishes.
        viewModelScope.launch {
            repository.ensureDefaultPetAndInventory()
        }
    }

    val logs: Flow<List<AppLogEntity>> = repository.logs
    val tasks: Flow<List<TaskEntity>> = repository.tasks
    val pet: Flow<PetEntity?> = repository.petFlow
    val inventory: Flow<List<InventoryItemEntity>> = repository.inventoryItemsFlow

    fun addLog(title: String, content: String) {
        viewModelScope.launch {
            repository.addLog(title, content)
        }
    }

    fun addTask(name: String, description: String, isRecurring: Boolean) {
        viewModelScope.launch {
            // Task creation is handed to AddTaskCoroutine, built with this ViewModel and invoked
            // with the launched coroutine's scope.
            AddTaskCoroutine(name, description, isRecurring, this@AppViewModel)(this)
        }
    }

    fun toggleTask(id: String) {
        viewModelScope.launch {
            repository.toggleTask(id)
        }
    }

    fun deleteTask(id: String) {
        viewModelScope.launch {
            repository.deleteTask(id)
        }
    }

    fun buyItem(itemId: String) {
        viewModelScope.launch {
            repository.buyItem(itemId)
        }
    }

    fun feedPet(itemId: String) {
        viewModelScope.launch {
            repository.feedPet(itemId)
        }
    }

    fun equipAccessory(itemId: String) {
        viewModelScope.launch {
            repository.equipAccessory(itemId)
        }
    }

    fun renamePet(newName: String) {
        viewModelScope.launch {
            // Reads the pet once instead of collecting the flow. If no pet row exists yet, the
            // rename is skipped and no log is written.
            val currentPet = repository.getPetDirect() ?: return@launch
            repository.updatePet(currentPet.copy(name = newName))
            repository.addLog("Pet Renamed", "Renamed your pet to '$newName'!")
        }
    }

    fun changePetSpecies(species: String) {
        viewModelScope.launch {
            val currentPet = repository.getPetDirect() ?: return@launch
            repository.updatePet(currentPet.copy(species = species))
            repository.addLog("Species Shifted", "Pet changed species to a cute ${species.replaceFirstChar { it.uppercase() }}!")
        }
    }

    fun sandboxGrantCoinsAndXp(coins: Int, xp: Int) {
        viewModelScope.launch {
            val currentPet = repository.getPetDirect() ?: return@launch
            val newXp = currentPet.xp + xp
            // One level per 100 XP, starting at level 1
            val newLevel = newXp / 100 + 1
            val newCoins = currentPet.coins + coins
            repository.updatePet(
                currentPet.copy(
                    level = newLevel,
                    xp = newXp,
                    coins = newCoins
                )
            )
            // The message shows the granted amounts, not the new totals.
            repository.addLog("Sandbox Booster Activated", "Granted +$coins Gold & +$xp XP. Pet is now Level $newLevel!")
        }
    }

    fun resetAllData() {
        viewModelScope.launch {
            // Seeding in init is not repeated after a reset.
            repository.resetAllData()
        }
    }
}
