/*
 * Builds the single dashboard from four flows of AppViewModel: the pet header and renderer, then
 * cards for quests, shop, inventory, pet settings and the activity log. Each button hands an id or
 * the typed text to a view-model call. The rows redraw when Room emits the changed data, so the
 * screen holds no copy of game state. Its only local state is form text and the isEating flag,
 * which the feed button sets and a timed effect clears.
 */
package com.example.routinepet.presentation.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.routinepet.presentation.ui.components.PetRenderer
import com.example.routinepet.presentation.viewmodel.AppViewModel
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

// The species that PetRenderer draws
private val SPECIES = listOf("cat", "dog", "bunny", "owl", "fox", "dragon")

/**
 * One screen for every game action. Text sits on the light background in the default dark
 * content color, or inside cards and buttons, whose theme colors keep it readable.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun DashboardScreen(viewModel: AppViewModel) {
    // Until Room emits for the first time, pet is null and the lists are empty, so only the
    // section titles and the quest form appear.
    val pet by viewModel.pet.collectAsState(initial = null)
    val tasks by viewModel.tasks.collectAsState(initial = emptyList())
    val inventory by viewModel.inventory.collectAsState(initial = emptyList())
    val logs by viewModel.logs.collectAsState(initial = emptyList())

    // Shows the eating animation for a moment after a feed
    var isEating by remember { mutableStateOf(false) }
    // Keyed on isEating, the effect restarts each time the flag turns true and clears it 2000 ms
    // later; a second feed during that time sets no new value, so it does not extend the timer.
    LaunchedEffect(isEating) {
        if (isEating) {
            delay(2000)
            isEating = false
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The whole pet block is skipped while pet is null; the renderer gets the id of the first
        // accessory marked equipped, or null when none is.
        pet?.let { current ->
            PetRenderer(
                species = current.species,
                level = current.level,
                happiness = current.happiness,
                isEating = isEating,
                equippedAccessoryId = inventory.firstOrNull { it.category == "accessory" && it.isEquipped }?.id,
                modifier = Modifier.fillMaxWidth().height(260.dp)
            )
            Text(current.name, style = MaterialTheme.typography.headlineMedium)
            Text("Species: ${current.species}")
            Text("Level ${current.level} · XP ${current.xp} · Coins ${current.coins}")
            // Happiness is stored as a fraction, so 0.8 shows as 80%.
            Text("Happiness ${(current.happiness * 100).roundToInt()}%")
        }

        Section("Quests") {
            // Remembered inside the section lambda, so the typed text survives recomposition but
            // is lost when the activity is recreated.
            var name by remember { mutableStateOf("") }
            var description by remember { mutableStateOf("") }
            var isRecurring by remember { mutableStateOf(false) }
            OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Quest name") })
            OutlinedTextField(value = description, onValueChange = { description = it }, label = { Text("Description") })
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The toggle sits on the row and the checkbox has no handler of its own, so the
                // box and its label form one click target and one accessibility node.
                Row(
                    modifier = Modifier.weight(1f).toggleable(value = isRecurring, onValueChange = { isRecurring = it }),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Checkbox(checked = isRecurring, onCheckedChange = null)
                    Text("Recurring")
                }
                // Sends the fields as typed and clears them at once, without waiting for the
                // database write; the content description names the icon-only card for tests and
                // screen readers.
                Card(
                    onClick = {
                        viewModel.addTask(name, description, isRecurring)
                        name = ""
                        description = ""
                        isRecurring = false
                    },
                    modifier = Modifier.size(48.dp).semantics { contentDescription = "Add quest" },
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primary),
                    content = ComposableSingletonsDashboardScreenKt.crossCardContent
                )
            }
            // Each row shows the stored isCompleted; a tap only asks the view model to flip it by
            // id, and the checkbox changes when the updated task list arrives.
            tasks.forEach { task ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Row(
                        modifier = Modifier.weight(1f).toggleable(value = task.isCompleted, onValueChange = { viewModel.toggleTask(task.id) }),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Checkbox(checked = task.isCompleted, onCheckedChange = null)
                        Column {
                            Text(task.name, fontWeight = FontWeight.Bold)
                            if (task.description.isNotEmpty()) Text(task.description)
                            // For example "+10 XP, +10 coins · recurring" for a recurring quest
                            // with the default rewards.
                            Text("+${task.xpReward} XP, +${task.coinReward} coins" + if (task.isRecurring) " · recurring" else "")
                        }
                    }
                    // Putting the name in the description tells the delete buttons apart when
                    // there are several quests.
                    IconButton(onClick = { viewModel.deleteTask(task.id) }) {
                        Icon(Icons.Default.Delete, contentDescription = "Delete ${task.name}")
                    }
                }
            }
        }

        Section("Shop") {
            // Lists only unowned items, so a bought item leaves the shop and moves to Inventory,
            // and eaten food comes back once it is no longer owned; the screen shows nothing when
            // a purchase is refused.
            inventory.filter { !it.isOwned }.forEach { item ->
                ItemRow("${item.name} · ${item.price} coins") {
                    Button(onClick = { viewModel.buyItem(item.id) }) { Text("Buy") }
                }
            }
        }

        Section("Inventory") {
            inventory.filter { it.isOwned && it.category == "food" }.forEach { item ->
                ItemRow(item.name) {
                    // isEating turns true at the tap, whatever the repository then decides about
                    // the food.
                    Button(onClick = {
                        viewModel.feedPet(item.id)
                        isEating = true
                    }) {
                        ComposableSingletonsDashboardScreenKt.mealIcon()
                        Text("Feed")
                    }
                }
            }
            // The same call equips or takes off, and the label follows the stored isEquipped flag.
            inventory.filter { it.isOwned && it.category == "accessory" }.forEach { item ->
                ItemRow(item.name) {
                    Button(onClick = { viewModel.equipAccessory(item.id) }) {
                        Text(if (item.isEquipped) "Take off" else "Equip")
                    }
                }
            }
        }

        Section("Pet") {
            var newName by remember { mutableStateOf("") }
            OutlinedTextField(value = newName, onValueChange = { newName = it }, label = { Text("New name") })
            // Sends the text as typed and leaves the field filled in.
            Button(onClick = { viewModel.renamePet(newName) }) { Text("Rename") }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Labels capitalise the first letter, so "fox" shows as "Fox", while the lowercase
                // id goes to the view model.
                SPECIES.forEach { species ->
                    Button(onClick = { viewModel.changePetSpecies(species) }) {
                        Text(species.replaceFirstChar { it.uppercase() })
                    }
                }
            }
            // Grants fixed amounts: from the default 50 coins and 0 XP, one tap gives Level 2, XP
            // 100, Coins 150.
            Button(onClick = { viewModel.sandboxGrantCoinsAndXp(100, 100) }) { Text("Sandbox booster: +100 coins, +100 XP") }
            // Runs on the first tap, with no confirmation step.
            Button(onClick = { viewModel.resetAllData() }) { Text("Reset all data") }
        }

        Section("Activity log") {
            // Shown in DAO order, newest first.
            logs.forEach { log ->
                Text(log.title, fontWeight = FontWeight.Bold)
                Text(log.content)
            }
        }
    }
}

/**
 * Wraps a titled group in a full-width card; the content lambda runs in the inner column, so its
 * children get its 8 dp spacing.
 */
@Composable
private fun Section(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

@Composable
private fun ItemRow(label: String, action: @Composable () -> Unit) {
    // One node for the label, with the button as its child
    Row(modifier = Modifier.semantics(mergeDescendants = true) {}, verticalAlignment = Alignment.CenterVertically) {
        // The weight fills the free width and pushes the action to the end of the row.
        Text(label, modifier = Modifier.weight(1f))
        action()
    }
}
