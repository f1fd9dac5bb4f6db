/*
 * Starts the app's only screen: the activity gets an AppViewModel through Hilt and shows
 * DashboardScreen inside AppTheme, so the whole UI reads and writes game state through that one
 * view model.
 */
package com.example.routinepet

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.example.routinepet.presentation.ui.screens.DashboardScreen
import com.example.routinepet.presentation.viewmodel.AppViewModel
import com.example.routinepet.ui.theme.AppTheme
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Scoped to this activity, so it outlives configuration changes; the tests fetch this same
     * instance through ViewModelProvider to reach its repository.
     */
    private val viewModel: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                DashboardScreen(viewModel)
            }
        }
    }
}
