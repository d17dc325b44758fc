package com.example.sadas.audio

import android.os.SystemClock
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.sadas.R
import com.example.sadas.a_audio_book.ui.ReadOriginalActivity
import com.example.sadas.entity.MediaCommentInfo2
import com.example.sadas.view.JustifiedTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.backend.Backend

/** Jobs 42 and 43: comments (list, publish) and the original text with its control panel. */
class CommentAndOriginalTest : AudioTest() {

    @Test
    fun job42CommentsListAndPublish() {
        startApp()
        login()
        val page = openPlay("107", expect = "107001")
        val input = page.findViewById<EditText>(R.id.etCommentInput)
        input.requestFocus()
        host.settle()
        input.setText("好听的故事")
        // Calls the editor action directly, as the keyboard's send key would, instead of pressing
        // a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        follow { Backend.comments.any { it.albumId == "107" && it.content == "好听的故事" } }
        val list = page.findViewById<RecyclerView>(R.id.rvMediaCommentList)
        @Suppress("UNCHECKED_CAST")
        fun rows() = (list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<MediaCommentInfo2, *>).data
        follow { rows().firstOrNull()?.content == "好听的故事" }
        // After a successful send the input is cleared.
        assertEquals("", input.text.toString())
        // The content pager ends on its second page, index 1.
        assertEquals(1, page.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vpMediaContent).currentItem)
    }

    @Test
    fun job43OriginalTextWithItsControlPanel() {
        startApp()
        openPlay("107", expect = "107001")
        tap("llReadOriginal")
        follow { host.top is ReadOriginalActivity }
        val page = host.top as ReadOriginalActivity
        fun title() = page.findViewById<TextView>(R.id.tvTitle).text.toString()
        // The page's title and text come from the episode PlayManager holds.
        assertEquals(current()!!.name, title())
        assertEquals(current()!!.content, page.findViewById<JustifiedTextView>(R.id.tvContent).text.toString())
        // a tap in the middle opens the control panel
        val root = page.window.decorView
        val x = root.width / 2f
        val y = root.height / 2f
        val t = SystemClock.uptimeMillis()
        // A down and an up at the same point 50 ms apart make a tap, sent to the activity so its
        // own touch handling sees it.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        host.settle()
        assertTrue(view("llBottomMask").isShown)
        tap("ivPlayNext")
        play(2_000) { playing("107002") }
        // The title follows the episode that now plays.
        follow { title() == current()!!.name }
        tap("ivPlayPauseOrStart")
        follow { !playing() }
        // A selected button marks the paused state.
        assertTrue(view("ivPlayPauseOrStart").isSelected)
    }
}
