/*
 * Marks the Application so Hilt builds its singleton graph, including AppModule, when the process
 * starts.
 */
package com.example.routinepet

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class RoutinePetApplication : Hilt_RoutinePetApplication()
