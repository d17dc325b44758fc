/*
 * Builds an in-memory Room database for each test instance and walks the play-record DAO through
 * one scenario. Two records are saved under "-1" and one under "7". updateRecordBelong("7") must
 * then move the "-1" records to "7", after which single lookups, the most recent album and the
 * per-album episode list are read back under that id.
 */
package com.example.sadas.core

import androidx.room.Room
import com.example.sadas.AppTestBase
import com.example.sadas.SadaApplication
import com.example.sadas.room.SadaDatabase
import com.example.sadas.room.table.MediaPlayRecordEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The play-record queries: lookup, update, guest records adopted at login, recent album, episode list. */
class PlayRecordDaoTest : AppTestBase() {

    private val dao by lazy {
        Room.inMemoryDatabaseBuilder(SadaApplication.application, SadaDatabase::class.java)
            .allowMainThreadQueries().build().mediaPlayRecordDao()
    }

    @Test
    fun queries() {
        dao.insertMediaPlayRecord(MediaPlayRecordEntity("a1", "e1", "-1", 1000, 1, false))
        dao.insertMediaPlayRecord(MediaPlayRecordEntity("a1", "e2", "-1", 2000, 3, true))
        dao.insertMediaPlayRecord(MediaPlayRecordEntity("a2", "e9", "7", 500, 2, false))
        // Before the move, e1 exists only under "-1", so the lookup under "7" finds nothing.
        assertNull(dao.getMediaPlayRecord("a1", "e1", "7"))

        dao.updateRecordBelong("7")
        assertEquals(1000L, dao.getMediaPlayRecord("a1", "e1", "7")!!.playProgressTime)
        assertEquals("a1", dao.getRecentPlayMediaId("7"))

        dao.updateMediaPlayRecord(MediaPlayRecordEntity("a2", "e9", "7", 900, 5, true))
        // After the update of its record, a2 is reported as the recent album instead of a1.
        assertEquals("a2", dao.getRecentPlayMediaId("7"))
        // e3 has no record, so only e1 and e2 come back; sorting makes the check ignore row order.
        assertEquals(listOf("e1", "e2"), dao.getMediaPlayRecordList("a1", listOf("e1", "e2", "e3"), "7")!!.map { it.subEpisodeId }.sorted())
        assertEquals(true, dao.getMediaPlayRecord("a2", "e9", "7")!!.playCompleteOnce)
        // After the move no record is left under "-1", so there is no recent album for it.
        assertNull(dao.getRecentPlayMediaId("-1"))
    }
}
