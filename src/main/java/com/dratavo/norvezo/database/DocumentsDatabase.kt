package com.dratavo.norvezo.database

import androidx.room.Room
import androidx.room.RoomDatabase
import app.dao.DocumentDao
import com.dratavo.norvezo.App
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

/**
 * The saved documents: their pages, names, saved signature drawings and placed signatures, in one
 * file for the whole process. Room generates the implementation (DocumentsDatabase_Impl).
 */
abstract class DocumentsDatabase : RoomDatabase() {

    abstract val documentDao: DocumentDao

    companion object {
        /**
         * One thread, so database work runs one task at a time in the order it was subscribed.
         */
        val executor: Scheduler = Schedulers.from(Executors.newFixedThreadPool(1))

        @Volatile
        private var instance: DocumentsDatabase? = null

        fun getInstance(): DocumentsDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    App.getAppComponent().context,
                    DocumentsDatabase::class.java,
                    "DocumentsDatabase.db"
                ).build().also { instance = it }
            }

        fun getDatabase(): DocumentsDatabase = getInstance()
    }
}
