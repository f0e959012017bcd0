/*
 * A Room database with the single table country, read through CountryDao. create opens the file
 * taltavan.db. When Room first creates that file, it fills the table with one raw INSERT per CSV
 * line, so the rows exist before the first query returns.
 */
package app.taltavan.db

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.taltavan.R
import app.taltavan.data.model.CountryModel

@Dao
interface CountryDao {
    /**
     * Sorted by name. Because it is suspend, it must be called from a coroutine, and Room runs it
     * off the calling thread.
     */
    @Query("SELECT * FROM country ORDER BY name")
    suspend fun allCountry(): List<CountryModel>
}

/**
 * exportSchema = false keeps Room from writing a schema file; at version 1 there is no migration
 * to supply.
 */
@Database(entities = [CountryModel::class], version = 1, exportSchema = false)
abstract class LocalDB : RoomDatabase() {
    abstract fun countryDao(): CountryDao

    companion object {
        /** The database is created with the country table from res/raw/countries.csv. */
        fun create(context: Context): LocalDB =
            Room.databaseBuilder(context, LocalDB::class.java, "taltavan.db")
                .addCallback(object : Callback() {
                    // Room calls this only when the database file is first created, so a changed
                    // countries.csv reaches an install only through a fresh database.
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        // useLines closes the stream when done. drop(1) skips the header line, and
                        // blank lines are skipped too.
                        context.resources.openRawResource(R.raw.countries).bufferedReader().useLines { lines ->
                            lines.drop(1).filter { it.isNotBlank() }.forEach { line ->
                                val (code, name, dialingCode, max, min) = line.split(",")
                                db.execSQL(
                                    "INSERT INTO country (code2Digit, name, dialingCode, flagUrl, " +
                                        "maxMobileNumberLength, minMobileNumberLength) VALUES (?, ?, ?, NULL, ?, ?)",
                                    arrayOf(code, name, dialingCode, max.toIntOrNull(), min.toIntOrNull())
                                )
                            }
                        }
                    }
                })
                .build()
    }
}
