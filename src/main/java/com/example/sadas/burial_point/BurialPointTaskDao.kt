/*
 * Room access to stored report tasks: read them all oldest first, insert one, or delete one.
 */
package com.example.sadas.burial_point

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface BurialPointTaskDao {

    @Query("SELECT * FROM burial_point_task ORDER BY time ASC")
    fun getTasks(): List<BurialPointTask>

    @Insert
    fun insertTask(task: BurialPointTask)

    @Delete
    fun deleteTask(task: BurialPointTask)
}
