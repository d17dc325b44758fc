/*
 * Base class for the shell tests. It runs under Robolectric with a fixed 360x760 dp screen and
 * starts the app through AppHost against the in-process backend. Before each test the backend is
 * reset and the process-wide statics are cleared. After each test the host is stopped. The helpers
 * read the top MainActivity, its pager, the selected state of a view and the dialog currently
 * shown.
 */
package com.example.sadas.shell

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.example.sadas.AppHost
import com.example.sadas.R
import com.example.sadas.main.MainActivity
import com.example.sadas.store.advIsStartSuccess
import com.example.sadas.store.enableShortVideoModule
import com.example.sadas.store.ifFetchShortVideoEnableState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.Backend

/** Starts the app from its launcher activity against the backend stand-in, as the start command does. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
abstract class ShellTest {
    /**
     * Only set by start(), so a test must call start() before using host, main or dialog().
     */
    lateinit var host: AppHost

    @Before
    fun resetServer() {
        Backend.reset()
        newProcess()
    }

    @After
    fun stopApp() {
        // A test may fail before start() ran, which would leave host unset.
        if (::host.isInitialized) host.stop()
    }

    fun toast(): String? = host.latestToast()

    /** what a new process of the app starts from: nothing fetched yet */
    fun newProcess() {
        // Clears the statics a real new process would start without, including the fetched
        // short-video state and the ad start flag.
        com.example.sadas.newProcessStatics()
        ifFetchShortVideoEnableState = false
        enableShortVideoModule = false
        advIsStartSuccess.value = false
    }

    /**
     * Records the new host before starting it, so stopApp can stop it even if start() throws.
     */
    fun start(): AppHost = AppHost().also { host = it; it.start() }

    /** the app closed and started again (shared preferences stay) */
    fun restart(): AppHost {
        host.stop()
        newProcess()
        return start()
    }

    val main get() = host.top as MainActivity
    val mainPager get() = main.findViewById<ViewPager>(R.id.vpMainContent)

    /**
     * Maps the Dialog the host reports back to the DialogFragment in MainActivity that owns it.
     * The result is null when no dialog shows or when the top activity is not MainActivity.
     */
    fun dialog(): String? = host.shownDialog()?.let { d ->
        (host.top as? MainActivity)?.supportFragmentManager?.fragments?.firstOrNull { (it as? androidx.fragment.app.DialogFragment)?.dialog === d }
            ?.javaClass?.simpleName
    }

    /**
     * On failure, host.screen() serves as the message, so the assertion shows what was on screen.
     */
    fun assertDialog(name: String?) = assertEquals(host.screen(), name, dialog())

    fun selected(id: Int) = main.findViewById<View>(id).isSelected
}
