package com.example.sadas

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Checkable
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowViewRootImpl
import org.robolectric.shadows.util.DataSource
import stubs.backend.Backend
import java.io.File
import java.net.URL
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The start command: `mvn -q test-compile exec:exec@launch`. Runs the app under Robolectric as a device's host
 * does: starts the backend stand-in, the manifest's LAUNCHER activity, every activity the app starts, and reads
 * typed commands (tap, doubletap, text, enter, back, swipe, seek, wait, open, pick, network, screen, shot, quit),
 * printing the screen after each.
 * Not matched by surefire's includes, so `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
class AppLauncher {

    @Test
    fun launch() {
        val host = AppHost()
        host.start()
        println(host.screen())
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> ")
            System.out.flush()
            val line = input.readLine()?.trim() ?: break
            if (line == "quit") break
            if (line.isEmpty()) continue
            println(runCatching { host.command(line) }.getOrElse { "[launcher] $line: ${it.message ?: it}" })
        }
        host.stop()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppLauncher::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}

/** The host's part (activity stack, dialogs, input, clock), also used by the tests. */
class AppHost {
    private class Entry(val controller: ActivityController<out Activity>, var resumed: Boolean = false)

    val app: Application = ApplicationProvider.getApplicationContext()
    private val stack = ArrayList<Entry>()
    private val looper get() = shadowOf(Looper.getMainLooper())
    private var background = false
    private var turned = false
    private var lastDialog: Dialog? = null
    private var toastCount = 0
    private var pickRequest: Pair<Activity, Intent>? = null
    val log = ArrayList<String>()

    val top: Activity? get() = stack.lastOrNull()?.controller?.get()

    fun start() {
        ShadowSystemClock.advanceBy(Duration.ofHours(1)) // a device that has been up a while
        ShadowStatFs.registerStats("/", 1 shl 20, 1 shl 19, 1 shl 19) // with room on its storage
        Backend.start(backendPort)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(wavDuration(it), 0) }
        // as a device does at process start, the manifest's content providers are created
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName) ?: error("no LAUNCHER activity"))
        settle()
    }

    /** the process ends: its activities go; work they left queued fails harmlessly against them */
    fun stop() {
        stack.reversed().forEach { runCatching { it.controller.apply { if (it.resumed) pause(); stop() }.destroy() } }
        stack.clear()
        repeat(5) { if (runCatching { settle(300) }.isSuccess) return }
    }

    fun command(line: String): String {
        val words = line.split(Regex("\\s+"))
        if (background && words[0] != "wait") toFront()
        when (words[0]) {
            "tap" -> tap(words[1], words.getOrNull(2)?.toInt() ?: 1)
            "doubletap" -> tap(words[1], words.getOrNull(2)?.toInt() ?: 1, times = 2)
            "text" -> (find(words[1]) as EditText).setText(line.substringAfter(words[1]).trim())
            "enter" -> (find(words[1]) as TextView).let { it.onEditorAction(keyboardAction(it)) }
            "back" -> back()
            "swipe" -> swipe(words[1], words.getOrNull(2) ?: "left", words.getOrNull(3)?.toInt() ?: 1)
            "seek" -> seek(find(words[1]) as SeekBar, words[2].toInt())
            "wait" -> waitFor((words.getOrNull(1)?.toDouble() ?: 1.0).times(1000).toLong())
            "open" -> app.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(words[1])).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            "pick" -> pick(File(words[1]))
            "network" -> if (words[1] == "off") Backend.stop() else Backend.start(backendPort)
            "turn" -> turned = !turned
            "screen" -> {}
            "shot" -> return shot(File(words[1]))
            else -> return "[launcher] commands: tap <id> [n], doubletap <id> [n], text <id> <words>, enter <id>, back, " +
                "swipe <id> left|right|up|down [n], seek <id> <percent>, wait <seconds>, open <uri>, pick <file>, " +
                "network off|on, turn, screen, shot <file>, quit"
        }
        if (words[0] != "screen") settle()
        frames()
        return screen()
    }

    // ---------------------------------------------------------------- input

    /** a view with a click listener is clicked; any other view gets a touch at its centre, as a finger gives it */
    fun tap(id: String, n: Int = 1, times: Int = 1) {
        looper.idleFor(Duration.ofMillis(600)) // a user's pace
        val v = find(id, n)
        check(v.isEnabled) { "#$id is disabled: it can't be pressed" }
        if (v is EditText) v.requestFocus()
        if (v.isClickable && v.hasOnClickListeners() && times == 1) v.performClick()
        else repeat(times) { finger(v, PointF(0.5f, 0.5f)); looper.idleFor(Duration.ofMillis(100)) }
    }

    /** a finger on the part of [v] on screen (points in fractions of its size): down at [from], [steps] moves to [to], a rest there, up */
    private fun finger(v: View, from: PointF, to: PointF = from, steps: Int = 0) {
        val at = Rect().also { v.getGlobalVisibleRect(it) }
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, f: Float) {
            val x = at.left + at.width() * (from.x + (to.x - from.x) * f)
            val y = at.top + at.height() * (from.y + (to.y - from.y) * f)
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            val dialog = shownDialog()
            if (dialog != null) dialog.dispatchTouchEvent(event) else top?.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, 0f)
        for (i in 1..steps) {
            looper.idleFor(Duration.ofMillis(16))
            send(MotionEvent.ACTION_MOVE, i.toFloat() / steps)
        }
        if (steps > 0) {
            looper.idleFor(Duration.ofMillis(150)) // the finger rests before it lifts: no fling
            send(MotionEvent.ACTION_MOVE, 1f)
        }
        looper.idleFor(Duration.ofMillis(50))
        send(MotionEvent.ACTION_UP, 1f)
    }

    /** the keyboard's action key for [field]: the action its imeOptions name, else done */
    private fun keyboardAction(field: TextView) =
        (field.imeOptions and EditorInfo.IME_MASK_ACTION).takeIf { it > EditorInfo.IME_ACTION_NONE } ?: EditorInfo.IME_ACTION_DONE

    fun back() {
        val dialog = shownDialog()
        if (dialog != null) {
            dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        } else top?.onBackPressed()
    }

    /**
     * left / right turns a pager or a horizontal list; up / down is a finger's drag over about a screen (a list or
     * scroll view scrolls, a pull at the top of a refresh layout refreshes, a list at its end loads more), and over
     * one step of a wheel (NumberPicker)
     */
    private fun swipe(id: String, direction: String, n: Int) {
        val v = find(id, n)
        if (direction == "up" || direction == "down") {
            val half = (if (v is NumberPicker) 1f / 3 else 0.6f) / 2 * (if (direction == "up") 1 else -1)
            return finger(v, PointF(0.5f, 0.5f + half), PointF(0.5f, 0.5f - half), 10)
        }
        val step = if (direction == "left") 1 else -1
        when (v) {
            is ViewPager -> v.currentItem += step
            is ViewPager2 -> v.currentItem += step
            is RecyclerView -> v.scrollBy(step * v.width, 0)
            is HorizontalScrollView -> v.smoothScrollBy(step * v.width, 0)
            else -> error("#$id can't be swiped")
        }
    }

    /** drags the seek bar's thumb to [percent] of its track */
    private fun seek(bar: SeekBar, percent: Int) {
        val mirrored = bar.layoutDirection == View.LAYOUT_DIRECTION_RTL && bar.mirrorForRtl
        val track = bar.width - bar.paddingLeft - bar.paddingRight
        fun x(part: Float) = (bar.paddingLeft + track * (if (mirrored) 1 - part else part)) / bar.width
        finger(bar, PointF(x(bar.progress.toFloat() / bar.max), 0.5f), PointF(x(percent / 100f), 0.5f), 5)
    }

    private fun pick(file: File) {
        val (activity, request) = pickRequest ?: error("no picker was asked for")
        pickRequest = null
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file.absoluteFile)))
    }

    /** the n-th visible view with that id */
    fun find(id: String, n: Int = 1): View = findAll(id).getOrNull(n - 1) ?: error("no visible #$id" + if (n > 1) " ($n)" else "")

    fun findAll(id: String): List<View> = ArrayList<View>().also { collect(window() ?: return it, id, it) }

    /** on screen: shown and not clipped away (pages of a pager beside the current one are not) */
    private fun onScreen(v: View) = v.visibility == View.VISIBLE && (v.parent !is View || v.getGlobalVisibleRect(Rect()))

    /** what a user sees of [v]: it and its parents shown, a part of it on the screen, no opaque view drawn over its centre */
    fun seen(v: View): Boolean {
        val r = Rect()
        if (!v.isShown || !v.getGlobalVisibleRect(r)) return false
        var child = v
        while (true) {
            val parent = child.parent as? ViewGroup ?: return true
            for (i in parent.indexOfChild(child) + 1 until parent.childCount) {
                val over = parent.getChildAt(i)
                val o = Rect()
                if (over.isShown && over.background?.opacity == PixelFormat.OPAQUE && over.getGlobalVisibleRect(o) &&
                    o.contains(r.centerX(), r.centerY())) return false
            }
            child = parent
        }
    }

    /** views by id, or by class name where they have none (a wheel: NumberPicker) */
    private fun collect(v: View, id: String, out: MutableList<View>) {
        if (!onScreen(v)) return
        if ((name(v) ?: v.javaClass.simpleName) == id) out += v
        if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), id, out)
    }

    // ---------------------------------------------------------------- clock

    /** runs the main looper along with real time (network answers), so that delayed work comes due */
    fun waitFor(ms: Long) {
        val real = ms.coerceAtMost(3000)
        val steps = (real / 20).coerceAtLeast(1)
        repeat(steps.toInt()) {
            Thread.sleep(20)
            looper.idleFor(Duration.ofMillis(ms / steps))
            route()
        }
        settle(1500)
    }

    /** a device draws frames: what moves on a frame (a pager's scroll, a wheel settling) comes to rest */
    private fun frames() {
        val root = window() ?: return
        val canvas = Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
        repeat(8) {
            looper.idleFor(Duration.ofMillis(100))
            root.draw(canvas)
        }
        settle(1000)
    }

    /** runs until the app is quiet: nothing to run, nothing due within 2.5 s, no new window */
    fun settle(maxMs: Long = 4000) {
        val end = System.currentTimeMillis() + maxMs
        var quiet = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            val busy = !looper.isIdle
            looper.idleFor(Duration.ofMillis(20))
            val next = looper.nextScheduledTaskTime.toMillis()
            if (route() || busy || (next > 0 && next - SystemClock.uptimeMillis() < 2500)) quiet = System.currentTimeMillis()
            else if (System.currentTimeMillis() - quiet > 400) break
        }
    }

    // ---------------------------------------------------------------- activities and windows

    private fun launch(intent: Intent) {
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
        if (info == null || info.packageName != app.packageName) {
            say("intent for another app: $intent ${intent.extras?.keySet()?.associateWith { intent.extras?.get(it) } ?: ""}")
            if (intent.action in listOf(Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT, Intent.ACTION_OPEN_DOCUMENT)) {
                top?.let { pickRequest = it to intent }
            }
            return
        }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.name) as Class<out Activity>
        val existing = stack.indexOfLast { it.controller.get().javaClass == cls }
        if (existing >= 0 && (info.launchMode == 2 || info.launchMode == 3 ||
                (info.launchMode == 1 && existing == stack.lastIndex))) {
            // singleTask / singleInstance (or singleTop on top): the activities above it go, it gets the intent
            while (stack.size > existing + 1) top?.finish().also { removeFinished() }
            val entry = stack.last()
            if (entry.resumed) entry.controller.pause()
            entry.controller.newIntent(intent)
            resume(entry)
            say("${cls.simpleName} got a new intent")
            return
        }
        stack.lastOrNull()?.let { if (it.resumed) { it.controller.pause().stop(); it.resumed = false } }
        val entry = Entry(Robolectric.buildActivity(cls, intent))
        // from its start it asks for its manifest's orientation, as on a device
        entry.controller.get().requestedOrientation = info.screenOrientation
        stack += entry
        entry.controller.setup()
        entry.resumed = true
        say("started ${cls.simpleName}" + (intent.extras?.let { e -> " " + e.keySet().associateWith { e.get(it) } } ?: ""))
    }

    private fun resume(entry: Entry) {
        if (!entry.resumed) {
            entry.controller.restart().resume()
            entry.resumed = true
        } else entry.controller.resume()
    }

    /** as a device: a finished activity pauses, the one below resumes and the main looper runs, then it stops and goes */
    private fun removeFinished(): Boolean {
        val gone = stack.filter { it.controller.get().let { a -> a.isFinishing || a.isDestroyed } }
        if (gone.isEmpty()) return false
        gone.forEach { if (it.resumed && !it.controller.get().isDestroyed) it.controller.pause() }
        stack.removeAll(gone)
        if (!background) stack.lastOrNull()?.let { if (!it.resumed) resume(it) }
        looper.idle()
        gone.forEach {
            val a = it.controller.get()
            if (!a.isDestroyed) it.controller.stop().destroy()
            say("${a.javaClass.simpleName} finished")
        }
        return true
    }

    private fun toFront() {
        background = false
        say("the app comes back to the front")
        stack.lastOrNull()?.let { resume(it) }
        settle()
    }

    /** follows started and finished activities, the task going back, dialogs and toasts; true on a change */
    private fun route(): Boolean {
        var changed = removeFinished()
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            launch(intent)
            changed = true
        }
        changed = removeFinished() || changed
        val t = stack.lastOrNull()
        if (!background && t != null && shadowOf(t.controller.get()).isTaskMovedToBack && t.resumed) {
            t.controller.pause().stop()
            t.resumed = false
            background = true
            ShadowActivity::class.java.getDeclaredField("isTaskMovedToBack").apply { isAccessible = true }
                .set(shadowOf(t.controller.get()), false)
            say("the app went to the background")
            changed = true
        }
        val dialog = shownDialog()
        if (dialog !== lastDialog) {
            lastDialog = dialog
            if (dialog != null) say("dialog ${dialogName(dialog)}")
            changed = true
        }
        if (ShadowToast.shownToastCount() != toastCount) {
            toastCount = ShadowToast.shownToastCount()
            say("toast \"${latestToast() ?: ""}\"")
        }
        // the screen turns as the top activity asks, as a device's does; one that asks for nothing is shown as the device
        // is held: in portrait, or in landscape once `turn` has turned it
        val asked = t?.controller?.get()?.requestedOrientation
        val land = asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || (turned && asked == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        val want = if (land) Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT
        if (t != null && want != app.resources.configuration.orientation) {
            RuntimeEnvironment.setQualifiers(if (land) "+land" else "+port")
            // as on a device, the turn changes only orientation and screen size: Robolectric compares the new configuration
            // with the one the activity was attached with, so it gets that one's language; then its resources get back
            // the language it set on its own context
            val own = t.controller.get().resources.configuration.locales
            val attached = Activity::class.java.getDeclaredField("mCurrentConfig").apply { isAccessible = true }
                .get(t.controller.get()) as Configuration
            t.controller.configurationChange(Configuration(app.resources.configuration).apply { setLocales(attached.locales) })
            t.controller.get().resources.run { updateConfiguration(Configuration(configuration).apply { setLocales(own) }, displayMetrics) }
            // one that doesn't handle the turn is made again, and Robolectric leaves the new one's window off the screen
            if (!t.controller.get().window.decorView.isAttachedToWindow) t.controller.visible()
            // the system resizes the window to the new screen and lays it out again; Robolectric leaves that to us
            t.controller.get().window.decorView.viewRootImpl?.let { Shadow.extract<ShadowViewRootImpl>(it).callDispatchResized() }
            say("the screen turned to " + if (land) "landscape" else "portrait")
            changed = true
        }
        return changed
    }

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun shownDialog(): Dialog? = if (background) null else ShadowDialog.getShownDialogs().lastOrNull { d ->
        var c = d.context
        while (c is ContextWrapper && c !is Activity) c = c.baseContext
        d.isShowing && c === top
    }

    private fun dialogName(dialog: Dialog): String {
        fun frags(fs: List<Fragment>): List<Fragment> = fs + fs.flatMap { frags(it.childFragmentManager.fragments) }
        val owner = (top as? FragmentActivity)?.supportFragmentManager?.fragments?.let(::frags)
            ?.firstOrNull { it is DialogFragment && it.dialog === dialog }
        return (owner ?: dialog).javaClass.simpleName
    }

    private fun window(): View? = shownDialog()?.window?.decorView ?: top?.window?.decorView

    private fun say(s: String) {
        log += s
        println("[launcher] $s")
    }

    // ---------------------------------------------------------------- output

    fun screen(): String {
        val a = top ?: return "[screen] no activity"
        val d = shownDialog()
        val sb = StringBuilder("[screen] ${a.javaClass.simpleName}" + (d?.let { " + dialog ${dialogName(it)}" } ?: "") +
            (if (background) " (in the background)" else "") + "\n")
        window()?.let { dump(it, 0, sb) }
        return sb.toString().trimEnd()
    }

    private fun dump(v: View, depth: Int, sb: StringBuilder) {
        if (!onScreen(v)) return
        val id = name(v)
        val text = (v as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
        val shown = id != null || text != null || v is NumberPicker
        if (shown) {
            val state = listOfNotNull("selected".takeIf { v.isSelected }, "disabled".takeIf { !v.isEnabled },
                "checked".takeIf { (v as? Checkable)?.isChecked == true }, "focused".takeIf { v.isFocused && v is EditText },
                (v as? ViewPager)?.let { "page ${it.currentItem}" }, (v as? ViewPager2)?.let { "page ${it.currentItem}" },
                (v as? NumberPicker)?.let { "value ${it.value}" }, (v as? SeekBar)?.let { "at ${it.progress}/${it.max}" })
            sb.append("  ".repeat(depth)).append(v.javaClass.simpleName).append(id?.let { " #$it" } ?: "")
                .append(text?.let { " \"${it.replace("\n", " ")}\"" } ?: "")
                .append(if (state.isEmpty()) "" else " $state").append('\n')
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), if (shown) depth + 1 else depth, sb)
    }

    private fun name(v: View): String? =
        if (v.id == View.NO_ID || v.id ushr 24 != 0x7f) null else runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()

    fun shot(file: File): String {
        val root = window() ?: return "[launcher] nothing to draw"
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return "[launcher] shot ${file.absolutePath} (${root.width}x${root.height})"
    }

    /** a decoder's part: the duration of a WAV source, read from its header */
    private fun wavDuration(source: DataSource): Int = runCatching {
        val uri = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(source) as String
        val head = (if (uri.startsWith("http")) URL(uri).openStream() else File(uri.removePrefix("file://")).inputStream())
            .use { it.readNBytes(44) }
        fun le(at: Int) = (0 until 4).sumOf { (head[at + it].toInt() and 0xff) shl (8 * it) }
        (le(40).toLong() * 1000 / le(28)).toInt()
    }.getOrDefault(60_000)
}
