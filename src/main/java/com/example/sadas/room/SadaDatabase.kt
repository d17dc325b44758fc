/*
 * Declares one Room database over burial-point tasks, chapters and media play records, and hands
 * out a single shared instance that is built lazily on first use. Callers reach each table through
 * the DAO accessors on that instance.
 */
package com.example.sadas.room

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.example.sadas.SadaApplication
import com.example.sadas.a_novel.dao.ChapterDao
import com.example.sadas.a_novel.dao.ChapterInfoEntity
import com.example.sadas.burial_point.BurialPointTask
import com.example.sadas.burial_point.BurialPointTaskDao
import com.example.sadas.room.dao.MediaPlayRecordDao
import com.example.sadas.room.table.MediaPlayRecordEntity

@Database(
    entities = [BurialPointTask::class, ChapterInfoEntity::class, MediaPlayRecordEntity::class],
    version = 1,
    exportSchema = false
)
abstract class SadaDatabase : RoomDatabase() {
    abstract fun chapterDao(): ChapterDao
    abstract fun mediaPlayRecordDao(): MediaPlayRecordDao
    abstract fun burialPointTaskDao(): BurialPointTaskDao

    companion object {
        @Volatile
        private var INSTANCE: SadaDatabase? = null

        @get:JvmName("instance")
        val instance: SadaDatabase get() = getInstance()

        /**
         * Double-checked locking: the second null test inside synchronized stops two threads that
         * both saw null from building two databases.
         */
        fun getInstance(): SadaDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase().also { INSTANCE = it }
            }
        }
        private fun buildDatabase(): SadaDatabase {
            // SadaApplication.application must be set before the first call, and any version
            // change without a migration drops and recreates the tables, losing their rows.
            return Room.databaseBuilder(
                SadaApplication.application.applicationContext,
                SadaDatabase::class.java,
                "sada_database"
            )
                // 主线程操作只为简单操作
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration() // 数据库迁移时的处理策略
                .build()
        }
    }
}
