package com.example.routinepet.presentation.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.example.routinepet.presentation.viewmodel.AppViewModel

@Composable
fun DashboardScreen(viewModel: AppViewModel) {
    val pet by viewModel.pet.collectAsState(initial = null)
    Text("Pet: ${pet?.name}")
}
