/*
 * Opens the first home page, the discover list, and checks its templates in order: a type grid
 * first, then one album recommend and two slide recommends. The grid ids are checked position by
 * position, so position 3 holds id "2" and position 1 holds "-2". Tapping position 3 must start
 * MediaTypeActivity with that anchor id. Tapping position 1 must switch the home pager to page 2
 * instead.
 */
package com.example.sadas.discovery

import androidx.recyclerview.widget.RecyclerView
import com.example.sadas.R
import com.example.sadas.brvah.provider.TemplateAlbumRecommend
import com.example.sadas.brvah.provider.TemplateMediaSlideRecommend
import com.example.sadas.brvah.provider.TemplateMediaType
import com.example.sadas.ui.found.FoundFragment
import com.example.sadas.ui.media_type.MediaTypeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 8: discover page: the type grid and the templates; a type opens the category browser. */
class FoundTest : DiscoveryTest() {

    @Test
    fun typeGridAndTemplatesOpenCategoriesAndShortDramas() {
        start()
        homePager.setCurrentItem(0, false)
        host.settle()
        val fragment = homePage(0) as FoundFragment
        val data = adapterOf(fragment.requireView(), R.id.rvFoundList).data
        waitUntil { data.isNotEmpty() }
        val types = (data[0] as TemplateMediaType).typeList
        // "all", "short dramas", then the server's six tags
        assertEquals(listOf("-1", "-2", "1", "2", "3", "4", "5", "6"), types.map { it.id })
        // The first entry's name comes from a string resource, not from the server.
        assertEquals(main.getString(R.string.all_content_text), types[0].name)
        assertEquals(listOf(TemplateAlbumRecommend::class.java, TemplateMediaSlideRecommend::class.java,
            TemplateMediaSlideRecommend::class.java), data.drop(1).map { it.javaClass })

        val grid = fragment.requireView().findViewById<RecyclerView>(R.id.rvFoundList).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<RecyclerView>(R.id.rvMediaTypeGridList)
        // Position 3 holds id "2", which is why the launch log must carry anchor_type_id_key=2.
        grid.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        host.settle()
        assertTrue(host.top is MediaTypeActivity)
        assertTrue(host.log.toString(), host.log.any { it.startsWith("started MediaTypeActivity") && "anchor_type_id_key=2" in it })
        // Goes back so the grid on the home screen can be tapped again.
        host.command("back")

        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        host.settle()
        // Position 1 is the short-drama entry, which moves the home pager to page 2 instead of
        // starting an activity.
        assertEquals(2, homePager.currentItem)
    }
}
