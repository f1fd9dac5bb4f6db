/*
 * Tells Hilt how to build the data layer: one Room database for the app, its DAO, and the
 * repository interface bound to AppRepositoryImpl. The repository tests call these functions
 * directly instead of going through Hilt.
 */
package com.example.routinepet.di

import android.content.Context
import androidx.room.Room
import com.example.routinepet.data.database.AppDao
import com.example.routinepet.data.database.AppDatabase
import com.example.routinepet.data.repository.AppRepositoryImpl
import com.example.routinepet.domain.repository.AppRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Singleton, so every DAO and repository shares one database on the file routine_pet.db.
     */
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "routine_pet.db").build()

    @Provides
    fun provideAppDao(database: AppDatabase): AppDao = database.appDao()

    /**
     * Binds the interface to the implementation, so every caller asking for AppRepository receives
     * AppRepositoryImpl.
     */
    @Provides
    fun provideRepository(impl: AppRepositoryImpl): AppRepository = impl
}
